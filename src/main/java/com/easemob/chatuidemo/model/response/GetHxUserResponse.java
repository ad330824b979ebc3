package com.easemob.chatuidemo.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvavio.highschool.user.model.MyUser;

import java.util.Map;

import org.json.JSONObject;

/**
 * The reply of /v1/user/getHxUser: {"errno":0,"errMsg":"","myUser":{...the user's fields...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetHxUserResponse extends BaseResponse {
	private Map<String, Object> myUser;

	public void setMyUser(Map<String, Object> myUser) {
		this.myUser = myUser;
	}

	/**
	 * The user read with MyUser.readFromJson, which knows the wire names (childName); null when the
	 * reply holds no user.
	 */
	public MyUser getMyUser() {
		if (myUser == null) {
			return null;
		}
		MyUser user = new MyUser();
		user.readFromJson(new JSONObject(myUser));
		return user;
	}
}
