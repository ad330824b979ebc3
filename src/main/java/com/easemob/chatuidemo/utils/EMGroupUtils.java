/*
 * Reads customer-service group metadata stored as JSON in an IM group's description, under the
 * keys fromNick, fromHxId, groupName, groupId and isKefuGroup. Each parsed field is cached in a
 * static map keyed by the full description string. getAddKefuGroupPostBody builds a form body with
 * the same key names. The naming helpers turn the parsed group name into display text and fall
 * back to the group's own name.
 */
package com.easemob.chatuidemo.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.user.model.KeFuUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EMGroupUtils {
	/**
	 * These maps are keyed by description text, so identical descriptions share one entry. A
	 * missing field is stored as null, which reads back as a miss, so such descriptions are parsed
	 * again on each call.
	 */
	private static HashMap<String, String> sDescOrginalGroupNameMap = new HashMap<String, String>();
	private static HashMap<String, String> sDescOrginalGroupIdMap = new HashMap<String, String>();
	private static HashMap<String, String> sDescNickNameMap = new HashMap<String, String>();
	private static HashMap<String, String> sDescNickIdMap = new HashMap<String, String>();
	/**
	 * Holds only descriptions already found to be customer-service groups; negative results are
	 * not remembered.
	 */
	private static HashSet<String>         sKefuGroupDescSet = new HashSet<String>();
	
	public final static String FROM_NICK = "fromNick"; 
	public final static String FROM_HXID = "fromHxId";
	public final static String GROUP_NAME = "groupName";
	public final static String GROUP_ID = "groupId";
	public final static String IS_KEFU_GROUP = "isKefuGroup";

	/**
	 * The sender id comes from the signed-in IM user name and the nick from the account's name
	 * entry; the group name and id come from kefuuser.
	 */
	public static List<NameValuePair> getAddKefuGroupPostBody(KeFuUser kefuuser){
		String fromNick = AccountManager.getInstance().get("name");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(FROM_HXID, DemoApplication.getInstance().getUserName()));
		params.add(new BasicNameValuePair(FROM_NICK, fromNick));
		params.add(new BasicNameValuePair(GROUP_NAME, kefuuser.kefuGroupName));
		params.add(new BasicNameValuePair(GROUP_ID, kefuuser.kefuGroupId));
		return params;
	}
	/**
	 * Returns false for a null group, an empty or non-JSON description, or an absent or false
	 * isKefuGroup. For example, a description of {"isKefuGroup":true} returns true and is cached,
	 * so later checks skip parsing.
	 */
	public static boolean isCustomKeFuGroup(EMGroup group){
		boolean ret = false;
		if(group == null){
			ret = false;
		}else{
			String desc = group.getDescription();
			JSONObject jsonObject;
			if(TextUtils.isEmpty(desc)){
				ret = false;
			}else if(sKefuGroupDescSet.contains(desc)){
				ret = true;
			}
			else{
				try {
					jsonObject = new JSONObject(desc);
					ret = jsonObject.optBoolean(IS_KEFU_GROUP, false);
					if(ret){
						sKefuGroupDescSet.add(desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ret = false;
				}
			}
		}
		return ret;
	}
	/**
	 * Returns the fromHxId field, or null for a null group, an empty description, unparsable JSON
	 * or a missing key. The three getters below follow the same cache-then-parse steps for
	 * groupId, fromNick and groupName.
	 */
	public static String getKeFuGroupFromHxId(EMGroup group){
		String ret = null;
		if(group == null){
			ret = null;
		}else{
			String desc = group.getDescription();
			JSONObject jsonObject;
			if(TextUtils.isEmpty(desc)){
				ret = null;
			}else{
				ret = sDescNickIdMap.get(desc);
				if(ret == null){
					try {
						jsonObject = new JSONObject(desc);
						ret = jsonObject.optString(FROM_HXID, null);
						sDescNickIdMap.put(desc, ret);
					} catch (JSONException e) {
						e.printStackTrace();
						ret = null;
					}
				}
			}
		}
		return ret;
	}
	
	public static String getCustomKeFuGroupOrginalGroupId(EMGroup group){
		String ret = null;
		if(group == null){
			ret = null;
		}else{
			String desc = group.getDescription();
			JSONObject jsonObject;
			if(TextUtils.isEmpty(desc)){
				ret = null;
			}else{
				ret = sDescOrginalGroupIdMap.get(desc);
				if(ret == null){
					try {
						jsonObject = new JSONObject(desc);
						ret = jsonObject.optString(GROUP_ID, null);
						sDescOrginalGroupIdMap.put(desc, ret);
					} catch (JSONException e) {
						e.printStackTrace();
						ret = null;
					}
				}
			}
		}
		return ret;
	}
	
	public static String getKeFuGroupFromNick(EMGroup group){
		String ret = null;
		if(group == null){
			ret = null;
		}else{
			String desc = group.getDescription();
			JSONObject jsonObject;
			if(TextUtils.isEmpty(desc)){
				ret = null;
			}else{
				ret = sDescNickNameMap.get(desc);
				if(ret == null){
					try {
						jsonObject = new JSONObject(desc);
						ret = jsonObject.optString(FROM_NICK, null);
						sDescNickNameMap.put(desc, ret);
					} catch (JSONException e) {
						e.printStackTrace();
						ret = null;
					}
				}
			}
		}
		return ret;
	}

	public static String getKeFuGroupGroupName(EMGroup group){
		String ret = null;
		if(group == null){
			ret = null;
		}else{
			String desc = group.getDescription();
			JSONObject jsonObject;
			if(TextUtils.isEmpty(desc)){
				ret = null;
			}else{
				ret = sDescOrginalGroupNameMap.get(desc);
				if(ret == null){
					try {
						jsonObject = new JSONObject(desc);
						ret = jsonObject.optString(GROUP_NAME, null);
						sDescOrginalGroupNameMap.put(desc, ret);
					} catch (JSONException e) {
						e.printStackTrace();
						ret = null;
					}
				}
			}
		}
		return ret;
	}
	
	//for teacher
	//格式：群名-客服昵称
	private static String getKefuNameForTeacher(EMGroup group) {
		String nick = getKeFuGroupFromNick(group);
		if(nick != null){
			nick = getKefuNameForStudent(group) + "-" + nick;
		}
		return nick;
	}
	
	//for student
	//格式：群名
	private static String getKefuNameForStudent(EMGroup group) {
		return getKeFuGroupGroupName(group);
	}
	
	
	/**
	 * Always uses the student form, which is the group name alone.
	 */
	public static String getKefuGroupName(EMGroup group){
		return getKefuNameForStudent(group);
	}
	
	/**
	 * group must not be null, because a null group yields no name and then fails on the fallback.
	 * tv is always set, either to the parsed name or to the SDK group name.
	 */
	public static void setKefuGroupNameForTextView(EMGroup group, TextView tv){
		String name = getKefuGroupName(group);
		if(name != null){
			tv.setText(name);
		}else{
			tv.setText(group.getGroupName());
		}
	}
}
