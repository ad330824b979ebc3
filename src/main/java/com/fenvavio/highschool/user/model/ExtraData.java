/*
 * Pairs a child name with a CePingData record; getFake combines a fixed name with
 * CePingData.getFake.
 */
package com.fenvavio.highschool.user.model;

public class ExtraData {
	
	public String childName;
	public CePingData cePingData;
	
	public static ExtraData getFake(){
		ExtraData ed=new ExtraData();
		ed.childName="张三";
		ed.cePingData=CePingData.getFake();
		return ed;
	}
	
	/**
	 * Copies references only, so both objects then share one CePingData; a null argument leaves
	 * this unchanged.
	 */
	public void copyField(ExtraData extraData){
		if(extraData!=null){
			this.childName=extraData.childName;
			this.cePingData=extraData.cePingData;
		}
	}
}
