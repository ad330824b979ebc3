/*
 * Holds a list of XiaLingYingData groups, each a mainType label with an optional list of subType
 * labels.
 */
package com.fenvavio.highschool.user.model;

import java.util.ArrayList;

public class XiaLingYing {
	
	private static XiaLingYing mInstance;

	public static class XiaLingYingData {
		public String mainType;
		public ArrayList<String> subType;
	}

	public ArrayList<XiaLingYingData> data;
	
	/**
	 * Builds five groups in a fixed order; only the first and third get a subType list, the other
	 * three leave it null, so code iterating subType must check for null first.
	 */
	public static XiaLingYing getFake(){
		XiaLingYing xl=new XiaLingYing();
		xl.data=new ArrayList<XiaLingYing.XiaLingYingData>();
		XiaLingYingData d1=new XiaLingYingData();
		d1.mainType="申请北大夏令营";
		d1.subType=new ArrayList<String>();
		d1.subType.add("史学夏令营");
		d1.subType.add("哲学夏令营");
		d1.subType.add("艺术学夏令营");
		d1.subType.add("考古学夏令营");
		d1.subType.add("工学夏令营");
		d1.subType.add("地学夏令营");
		d1.subType.add("天文学夏令营");
		d1.subType.add("信息科学学夏令营");
		xl.data.add(d1);
		
		XiaLingYingData d2=new XiaLingYingData();
		d2.mainType="申请北大体验营";
		xl.data.add(d2);
		
		XiaLingYingData d3=new XiaLingYingData();
		d3.mainType="申请北大科学营";
		d3.subType=new ArrayList<String>();
		d3.subType.add("数学科学营");
		d3.subType.add("物理科学营");
		d3.subType.add("化学科学营");
		d3.subType.add("生物科学营");
		xl.data.add(d3);
		
		XiaLingYingData d4=new XiaLingYingData();
		d4.mainType="申请北大自主招生";
		xl.data.add(d4);
		
		XiaLingYingData d5=new XiaLingYingData();
		d5.mainType="申请北大博雅计划";
		xl.data.add(d5);
		
		return xl;
	}
}
