/*
 * Wraps the app server's HTTP API as static calls that each build a form Bundle (or a JSON body
 * for extra info), send it through one shared HttpManager and return either the raw text or a
 * parsed response. Calls made by a signed-in user add uid and token from AccountManager. Profile
 * edits are first collected in a static key/value cache with putToCache, then either sent by
 * updateInfos or copied into AccountManager by saveRegisterInfoToLocal, and removed with
 * clearCaches. Callers pass failed responses to processError and caught NetWorkExceptions to
 * processNetWorkException, which turn error codes into a login screen, an account screen or a
 * toast. loadIMDataWhenStart rebuilds and saves the contact list from the IM SDK's local data.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.InvalidAccountActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.framework.AccountManager;
import com.easemob.chatuidemo.framework.http.HttpManager;
import com.easemob.chatuidemo.framework.http.HttpManagerInterface;
import com.easemob.chatuidemo.framework.http.HttpUtils;
import com.easemob.chatuidemo.framework.http.NetWorkException;
import com.easemob.chatuidemo.model.response.BaseResponse;
import com.easemob.chatuidemo.model.response.GetHxUserResponse;
import com.easemob.chatuidemo.model.response.RegisterRep;
import com.easemob.chatuidemo.model.response.VerifyCodeResponse;
import com.easemob.util.EMLog;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.activity.SearchActivity;
import com.fenvavio.highschool.article.model.QueryResult;
import com.fenvavio.highschool.database.MyUserManager;
import com.fenvavio.highschool.user.model.KeFuUser;
import com.fenvavio.highschool.user.model.MyUser;
import com.fenvavio.highschool.utils.Network;
import com.fenvavio.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the cache and HTTP client below are shared by every caller in the
 * process.
 */
public class Controller {
	/**
	 * 所有操作成功时的状态码
	 */
	public static final int STATE_SUCCESS = 0;
	/**
	 * token 过期，需要重新登录
	 */
    public static final int STATE_EXPIRE_TOKEN = 1001; 
	/**
	 * token 不合法
	 */
    public static final int STATE_INVALID_TOKEN = 1002;
	/**
	 * 手机号码格式不正确
	 */
    public static final int STATE_WRONG_PHONE = 1003;
	/**
	 * 服务器端未收到该手机的验证码记录
	 */
    public static final int STATE_NOT_VERIFIED = 1004;
    /**
     * 验证码不匹配
     */
    public static final int STATE_WRONG_VERIFIED = 1005;
    /**
     * 手机号码不能识别
     */
    public static final int STATE_UNKNOWN_PHONE = 1006;
    /** 
     * 用户还未完善信息
     */
    public static final int STATE_NOT_COMPLETE = 1007;
    /**
     * Holds profile fields gathered before upload, and its keys double as request field names.
     * location_city and location_display are turned into regionId and region on upload, and
     * entries stay until clearCaches runs.
     */
    private static final HashMap<String, String> mDetailInfoCache = new HashMap<String, String>();
    /**
     * This is created when the class is first loaded, so DemoApplication's instance must already
     * exist before any Controller method runs.
     */
    private static HttpManagerInterface httpManager = HttpManager.getInstance(DemoApplication.getInstance());
    /**
     * This is the root for most endpoints; getXlyProjectSettings, search and addToGroup use a
     * separate plain-HTTP host instead.
     */
    public static final String BASE_URL = "https://www.school-app.example:8081"; 
    /**
     * Sends phone number, password and verification code as form fields and parses the reply into
     * a RegisterRep; transport failures surface as NetWorkException.
     */
    public static RegisterRep register(String userName,String passwd,String verifyCode) throws NetWorkException{
    	Bundle bundle = new Bundle();
    	bundle.putString("phoneNumber", userName);
    	bundle.putString("password", passwd);
    	bundle.putString("verifyCode", verifyCode);
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/register", bundle, RegisterRep.class);
    }
    
    /**
     * Fetches settings text from a different host than BASE_URL and returns it unparsed.
     */
    public static String getXlyProjectSettings() throws NetWorkException{
    	String url = "http://www.school-app.example:2740/v1/appsettings/quiz";
    	return httpManager.requestForPlainTextGet(url);
    }
    /**
     * Uses the field names phoneNumber and password, the same ones register uses.
     */
    public static RegisterRep resetPwd(String userName,String passwd,String verifyCode) throws NetWorkException{
    	Bundle bundle = new Bundle();
    	bundle.putString("phoneNumber", userName);
    	bundle.putString("password", passwd);
    	bundle.putString("verifyCode", verifyCode);
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/resetPwd", bundle, RegisterRep.class);
    }
    
    /**
     * Returns the body unparsed, so decoding it is up to the caller.
     */
    public static String getCePingList() throws NetWorkException{
    	String url = BASE_URL + "/v1/user/getCePingList";
    	return httpManager.requestForPlainTextGet(url);
    }
    /**
     * 查找用户
     */
    public static String queryUserByName(String name) throws NetWorkException{
    	// Posts the search key and returns the raw reply text.
    	Bundle bundle = new Bundle();
    	bundle.putString("queryKey", name);
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/queryByName", bundle);
    }
    /**
     * 查找默认好友
     */
    public static String queryDefaultFriends(String uid) throws NetWorkException{
    	Bundle bundle = new Bundle();
    	bundle.putString("uid", uid);
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/queryDefaultFriends", bundle);
    }
    /**
     * 查找客服列表 /v1/queryKefus
     */
    public static String queryKefuList(String uid) throws NetWorkException{
    	// Posts with no form body and returns the raw text.
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/queryKefus",null);
    }
    
    

    /**
     * Posts to the same reset endpoint as resetPwd, but under the field names telephone and pwd,
     * with telephone matching login's key.
     */
    public static RegisterRep resetPasswd(String userName,String passwd,String verifyCode) throws NetWorkException{
    	Bundle bundle = new Bundle();
    	bundle.putString("telephone", userName);
    	bundle.putString("pwd", passwd);
    	bundle.putString("verifyCode", verifyCode);
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/resetPwd", bundle, RegisterRep.class);
    }
    
    /**
     * Builds a GET query from the search key, the start offset and the page size, then parses the
     * reply as a JSON array of QueryResult items. For example, key "math", start 20 and count 10
     * send q=math, start=20, limit=10. It returns null, not an empty list, when the body is null,
     * the array is empty or anything fails.
     */
    public static List<QueryResult> search(SearchActivity.SearchQuery query){
    	Bundle bundle = new Bundle();
    	bundle.putString("q", query.queryKey);
    	bundle.putInt("start", query.start);
    	bundle.putInt("limit", query.count);
    	String url = HttpUtils.createHttpGetUrl("http://www.school-app.example:2740/v1/articles", bundle);
    	List<QueryResult> result = null;
    	String str = null;
    	try {
    		str = httpManager.requestForPlainTextGet(url);
    		if(str == null){
    			return result;
    		}
    		JSONArray arr = new JSONArray(str);
    		if(arr == null || arr.length() <= 0){
    			return result;
    		}
    		result = new ArrayList<QueryResult>();
    		// Items that QueryResult.extractFromJson does not turn into an object are dropped, so
    		// the list can be shorter than the array.
    		for(int i = 0;i < arr.length();i++){
    			JSONObject json = arr.optJSONObject(i);
    			QueryResult item = QueryResult.extractFromJson(json);
    			if(item != null){
    				result.add(item);
    			}
    		} 
    	} catch (NetWorkException e) {
    		e.printStackTrace();
    		// query.error lets the caller tell a network failure from an empty result, since both
    		// return null.
    		query.error = e.getCode();
    		processNetWorkException(e);
    		result = null;
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		result = null;
    	}
    	return result;
    }
    
    /**
     * Sends the phone number under the telephone key with the password and returns the parsed
     * RegisterRep.
     */
    public static RegisterRep login(String userName, String passwd) throws NetWorkException {
        Bundle bundle = new Bundle();
    	bundle.putString("telephone", userName);
    	bundle.putString("password", passwd);
    	return httpManager.requestForPlainTextPost(BASE_URL + "/v1/login", bundle, RegisterRep.class);
    }
    
	/**
	 * Requests a verification code for the given phone number; register, resetPwd and resetPasswd
	 * each take such a code as verifyCode.
	 */
	public static VerifyCodeResponse getVerifyCode(String phoneNumber)
			throws NetWorkException {
		Bundle bundle = new Bundle();
		bundle.putString("telephone", phoneNumber);
		return httpManager.requestForPlainTextPost(BASE_URL +"/v1/sendVerifyCode", bundle, VerifyCodeResponse.class);
	}

	/**
	 * Returns null without any request when the bundle is null or empty. Otherwise uid and token
	 * are written into the caller's own bundle, so that bundle still carries the credentials after
	 * the call.
	 */
	public static BaseResponse updateInfo(Bundle infoKeyValues)
			throws NetWorkException {
		BaseResponse response = null;
		if(infoKeyValues == null || infoKeyValues.size() == 0){
			return response;
		}
		AccountManager manager = AccountManager.getInstance();
		infoKeyValues.putString("uid", manager.getUid());
		infoKeyValues.putString("token", manager.getToken());
		response = httpManager.requestForPlainTextPost(BASE_URL + "/v1/user/update", infoKeyValues, BaseResponse.class);
		return response;
	}

	/**
	 * Adds credentials the same way updateInfo does but returns the raw text, and it only skips a
	 * null bundle, so an empty bundle still sends uid and token.
	 */
	public static String getExtraInfo(Bundle param) throws NetWorkException {
		if(param == null){
			return null;
		}
		AccountManager manager = AccountManager.getInstance();
		param.putString("uid", manager.getUid());
		param.putString("token", manager.getToken());
		return httpManager.requestForPlainTextPost(BASE_URL + "/v1/user/getUserExtraInfo", param);
	}
	
	/**
	 * Adds uid and token to the caller's JSON object in place, then posts the object's string form
	 * as the body; a null object returns null without a request.
	 */
	public static BaseResponse updateExtraInfo(JSONObject json)
			throws NetWorkException {
		BaseResponse response = null;
		if(json == null){
			return response;
		}
		AccountManager manager = AccountManager.getInstance();
		try {
			json.put("uid", manager.getUid());
			json.put("token", manager.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpManager.requestForPlainTextPost(BASE_URL + "/v1/user/updateExtraInfo", json.toString(), BaseResponse.class);
	}
	
	/**
	 * Builds one update request from the whole cache. For example, a cache of nick=A,
	 * location_city=101, location_display=X and photo_local=p sends uid, token, nick=A, region=X
	 * and regionId=101. photo_local and the location keys are never sent under their own names.
	 */
	public static BaseResponse updateInfos() throws NetWorkException {
		Bundle bundle = new Bundle();
		AccountManager manager = AccountManager.getInstance();
		bundle.putString("uid", manager.getUid());
		bundle.putString("token", manager.getToken());
		Set<String> sets = mDetailInfoCache.keySet();
		for(String key : sets){
			if(key.equals("location_province") || key.equals("photo_local") 
					|| key.equals("location_city") || key.equals("location_district")||key.equals("location_display")){
				continue;//这些key不直接上传
			}
			String value = mDetailInfoCache.get(key);
			bundle.putString(key, value);
		}
		
		// region and regionId are added only when a city was cached, so a cached location_display
		// on its own sends nothing.
		if(mDetailInfoCache.containsKey("location_city")){
			String cid = mDetailInfoCache.get("location_city");
			String displayName = mDetailInfoCache.get("location_display");
			bundle.putString("region", displayName);
			bundle.putString("regionId", (cid + ""));
		}
		
		BaseResponse response = httpManager.requestForPlainTextPost(BASE_URL + "/v1/user/update", bundle, BaseResponse.class);
		
		// 日志中不输出token
		Bundle logBundle = new Bundle(bundle);
		logBundle.remove("token");
		// The log is written after the request, so it records what was sent whether or not the
		// server accepted it.
		Log.i("ZZZZ", "updateInfos   bundle = " + logBundle.toString());
	return response;
	}
	/**
	 * Copies every cached entry into AccountManager, location keys included, then adds regionId
	 * and region the same way updateInfos sends them.
	 */
	public static void saveRegisterInfoToLocal(){
		AccountManager manager = AccountManager.getInstance();
		Set<String> sets = mDetailInfoCache.keySet();
		for(String key : sets){
			String value = mDetailInfoCache.get(key);
			manager.put(key, value);
		}
		if(mDetailInfoCache.containsKey("location_city")){
			String cid = mDetailInfoCache.get("location_city");
			manager.put("regionId", (cid + ""));
			// Reads location_display back from AccountManager rather than from the cache. This
			// works only because the loop above has already copied it there, so the loop must stay
			// first.
			String displayName = manager.get("location_display");
			manager.put("region", displayName);
		}
	}
	
	/**
	 * Clears only the stored account data; the detail cache stays until clearCaches runs.
	 */
	public static void clearAccountInfos(){
		AccountManager manager = AccountManager.getInstance();
		manager.clearAllInfos();
	}
	
	public static void putToCache(String key, String value){
		mDetailInfoCache.put(key, value);
	}
	
	public static String getFromCache(String key){
		return mDetailInfoCache.get(key);
	}
	
	public static void clearCaches(){
		mDetailInfoCache.clear();
	}
	
	/**
	 * Null responses are ignored. Token errors wipe account data and open the login screen,
	 * STATE_NOT_VERIFIED opens InvalidAccountActivity, and every other code shows the server's
	 * message as a toast.
	 */
	public static void processError(BaseResponse response){
		if(response == null){
			return;
		}
		int errorCode = response.getErrno();
		String errorMsg = response.getErrMsg();
		if(errorCode == STATE_INVALID_TOKEN || errorCode == STATE_EXPIRE_TOKEN){
			AccountManager manager = AccountManager.getInstance();
			manager.clearAllInfos();
			Intent intent = new Intent(DemoApplication.applicationContext, LoginActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context rather than from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			DemoApplication.applicationContext.startActivity(intent);

		}else if(errorCode == STATE_NOT_VERIFIED){
			Intent intent = new Intent(DemoApplication.applicationContext, InvalidAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			DemoApplication.applicationContext.startActivity(intent);
		}else{
			ToastUtil.showToast(DemoApplication.applicationContext, errorMsg);
		}
	}

	public static void processNetWorkException(NetWorkException e){
		// Only the no-network code gives any feedback; any other code, or a null exception, does
		// nothing.
		if(e != null){
			// -1 表示网络不可用
			if(e.getCode() == NetWorkException.ERROR_CODE_NETWORK_EXCEPTION){
				// Posting to the main looper lets callers on worker threads use this method, since
				// toasts must be shown on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showToast(DemoApplication.applicationContext, DemoApplication.applicationContext.getString(R.string.network_unavailable));
					}
				});
			}
		}
	}

	/**
	 * Looks up the app user behind an IM id, sending the caller's uid and token as credentials.
	 */
	public static GetHxUserResponse getMyUserByHxID(String hxId) throws NetWorkException {
		AccountManager manager = AccountManager.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("hxId", hxId);
		bundle.putString("uid", manager.getUid());
		bundle.putString("token", manager.getToken());
		return httpManager.requestForPlainTextPost(BASE_URL + "/v1/user/getHxUser", bundle, GetHxUserResponse.class);
	}

	/**
	 * Posts the add-to-group request only when kefuuser.joinedGroup is null and returns the raw
	 * reply; otherwise it returns null without sending anything. The body comes from
	 * EMGroupUtils.getAddKefuGroupPostBody, and the request goes through Network rather than
	 * httpManager.
	 */
	public static String addToGroup(Context context, KeFuUser kefuuser) throws IOException {
		String ret = null;
		if(kefuuser.joinedGroup == null){
			//do add kefu to Group
			List<NameValuePair> addKefuGroupPostBody = EMGroupUtils.getAddKefuGroupPostBody(kefuuser);
			ret = Network.doHttpPost(context, "http://www.school-app.example:2740/v1/addKefuGroup2", addKefuGroupPostBody);
			Log.i("SSSS", "MainActivity auto add kefugroup  result   result=" + ret);
		}
		return ret;
	}

	/**
	 * Loads groups and conversations from the IM SDK, turns each contact id into a User and stores
	 * the list both in memory and in the database. One catch covers the whole body, so a failure
	 * at any step skips every later step, including the database writes and the server group
	 * fetch.
	 */
	public static void loadIMDataWhenStart(Context context) {
		try{

			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
			List<String> usernames = EMContactManager.getInstance().getContactUserNames();
			EMLog.d("roster", "contacts size: " + usernames.size());
			Map<String, User> userlist = new HashMap<String, User>();
			for (String username : usernames) {
				
				MyUser myUser = MyUser.createMyUserByHxId(username);//解析username，生成用户模型
				// Contacts whose id cannot be parsed into a MyUser are left out of the contact
				// list entirely.
				if(myUser == null){
					Log.i("ZZZZ", "LoginActivity login success callback   myUser=null    hxId=" + username);
					continue;
				}
				Log.i("ZZZZ", "createMyUserByHxId    myUser=" + myUser.toString());
				MyUserManager.putMyUserToCache(username, myUser);
				User user = new User();
				user.setUsername(username);
				user.setNick(myUser.name);

				User.setUserHeader(username, user);
				userlist.put(username, user);
			}
			// The database write happens once, after the loop, so every parsed MyUser goes in a
			// single pass.
			MyUserManager.writeAllCacheIntoDB();
			
			
			// 添加"通知"
			User newFriends = new User();
			// The map is keyed by username, so a real contact with either reserved name,
			// item_new_friends or item_groups, would be replaced by these entries.
			newFriends.setUsername("item_new_friends");
			
			newFriends.setNick("通知");
			newFriends.setHeader("");
			userlist.put("item_new_friends", newFriends);
			// 添加"群聊"
			User groupUser = new User();
			groupUser.setUsername("item_groups");
			
			groupUser.setNick("群聊");
			groupUser.setHeader("");
			userlist.put("item_groups", groupUser);
			// The in-memory list is set before the database save, so it is already in place even
			// if saving fails.
			DemoApplication.getInstance().setContactList(userlist);
			UserDao dao = new UserDao(context);
			List<User> users = new ArrayList<User>(userlist.values());
			
			dao.saveContactList(users);
			// Runs last, after the local data has been saved.
			EMGroupManager.getInstance().getGroupsFromServer();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
