/*
 * Represents a user parsed from a JSON object and identified by uid alone, since equals and
 * hashCode both use only uid. readFromJson fills every field through optional lookups and derives
 * region from regionId through RegionManager when the JSON gives none. createMyUserByHxId fetches
 * a user by hxId through Controller and turns any failure into null.
 */
package com.fenvavio.highschool.user.model;

import android.text.TextUtils;

import com.easemob.chatuidemo.model.response.GetHxUserResponse;
import com.easemob.chatuidemo.utils.Controller;
import com.easemob.chatuidemo.utils.RegionManager;
import com.fenvavio.log.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class MyUser implements Serializable{
	
	private static final long serialVersionUID = 8488264443730632180L;
	
	public String userType;
	public long uid;
	public String name;
	public int gender=-1;
	public String email;
	public String phoneNumber;
	public String hxId;
	public String photo;
	public int regionId=-1;
	public String extraJson;
	
	public String region;
	
	public String tags;
	public String favorite_subjects;
	public int exam_year=-1;
	public String university;
	public String department;
	public int subject=-1;
	public String highSchool;
	public String childName;
	
	public boolean readFromJson(JSONObject js){
		userType=js.optString("userType","");
		// optLong yields 0 for a missing uid, and because equality rests on uid, every user parsed
		// without one compares equal to the others.
		uid=js.optLong("uid");
		name=js.optString("name", "");
		// optInt returns 0 for a missing key, so gender, regionId, subject and exam_year lose
		// their -1 initial value whenever the key is absent.
		gender=js.optInt("gender");
		email=js.optString("email", "");
		phoneNumber=js.optString("phoneNumber", "");
		hxId=js.optString("hxId", "");
		photo=js.optString("photo", "");
		regionId=js.optInt("regionId");
		region=js.optString("region", "");
		// An empty or absent region string falls back to the name looked up by regionId, which is
		// itself 0 if that key was missing too.
		if(TextUtils.isEmpty(region)){
			region=RegionManager.getRegionNameByRegionId(regionId);
		}
		tags=js.optString("tags", "");
		favorite_subjects=js.optString("favorite_subjects","");
		subject=js.optInt("subject");
		university=js.optString("university", "");
		department=js.optString("department", "");
		exam_year=js.optInt("exam_year");
		// These two use optString without an explicit fallback, which in org.json still yields an
		// empty string for a missing key.
		highSchool=js.optString("highSchool");
		childName=js.optString("childName");
		// Always returns true; no field is validated.
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit uid into an int by XORing its high and low halves; for uid 5 the result
		// is 31*1+5 = 36.
		result = prime * result + (int) (uid ^ (uid >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes instead of using instanceof means a subclass instance never equals a
		// plain MyUser with the same uid.
		if (getClass() != obj.getClass())
			return false;
		MyUser other = (MyUser) obj;
		if (uid != other.uid)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return  uid+ "   " + name + "    " + phoneNumber+ 
				"     photo=" + photo +	"       hxId=" + hxId
				+ "      userType=" + userType;
	}
	
	/**
	 * Any exception, including a NullPointerException when the response is null, is logged and
	 * turned into a null return, so callers must check the result for null.
	 */
	public static MyUser createMyUserByHxId(String hxId){
		MyUser result;
		try {
			GetHxUserResponse rsp=Controller.getMyUserByHxID(hxId);
			result=rsp.getMyUser();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ZZZZ", "============MyUser createMyUserByHxId   return null.....     hxId="+hxId);
			result = null;
		}
		return result;
	}
}
