/*
 * Holds one kefu entry read from JSON, whose type is expected to match TYPE_ZHAOSHENGBAN or
 * TYPE_SERVICE; readFromJson never sets joinedGroup.
 */
package com.fenvavio.highschool.user.model;

import com.easemob.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class KeFuUser {
	
	public static final int TYPE_ZHAOSHENGBAN=0;
	public static final int TYPE_SERVICE=1;
	
	public String kefuDesc;
	public int type;
	public String kefuGroupName;//显示用的名称
	public String kefuGroupId;  // easemob group id
	public EMGroup joinedGroup;	

	/**
	 * All four keys are required: getString and getInt throw on a missing or mistyped value, the
	 * method then returns false, and fields read before the failure stay overwritten. The JSON key
	 * kefuName feeds kefuGroupName.
	 */
	public boolean readFromJson(JSONObject js){
		try {
			kefuGroupName=js.getString("kefuName");
			kefuGroupId=js.getString("kefuGroupId");
			type=js.getInt("type");
			kefuDesc=js.getString("kefuDesc");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public String toString(){
		return kefuGroupName+":"+kefuGroupId;
	}
}
