package com.fenvavio.highschool.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.framework.AccountManager;
import com.fenvavio.highschool.activity.WhichUniversityActivity;
import com.fenvavio.highschool.user.model.CePingData;
import com.fenvavio.highschool.user.model.ExtraData;

import java.util.Set;

public class SchemeUtil {

	/**指定的协议头字符串*/
	public static final String CONSTANT_SCHEME_LOGIN = "wddx://login";
	/**
	 * Only the authority of these addresses matters when launching: the query is moved into extras
	 * and any path is dropped before resolution.
	 */
	public static final String CONSTANT_SCHEME_SEARCH = "wddx://search";
	public static final String CONSTANT_SCHEME_CEPING = "wddx://ceping";
	public static final String CONSTANT_SCHEME_BASE_INFO = "wddx://base_info";
	public static final String CONSTANT_SCHEME_CHOOSE_HEAD = "wddx://choose_head";
	public static final String CONSTANT_SCHEME_MORE_DETAIL = "wddx://more_detail";
	public static final String CONSTANT_SCHEME_TO_CEPING_LIST = "wddx://ceping_list";
	
	public static final String CONSTANT_SCHEME_ASK_QUESTION = "wddx://ask_question";
	
	public static final String CONSTANT_SCHEME_ADD_CONTACT = "wddx://add_contact";//添加好友
	
	public static final String CONSTANT_SCHEME_ARTICLE_DETAIL = "wddx://article_detail";//查看文章详情
	public static final String CONSTANT_SCHEME_SHARE_APP = "wddx://share_app";
	
	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_HTTPS = "https";
	public static final String SCHEME_WDDX = "wddx";
	
	/**
	 * Compared case-insensitively with the parsed authority; a match skips intent resolution and
	 * opens WhichUniversityActivity directly.
	 */
	public static final String AUTHORITY_CEPING = "ceping";
	
	/**
	 * A value above 0 means the target page requires a logged-in account.
	 */
	public static final String PARAM_NEED_LOGIN = "need_login";
	
	/**要指定的action*/
	public static final String INTENT_ACTION = "com.fenvavio.highschool.VIEW";
	
	/**参数构建类*/
	public static class SchemeBuilder{
		/**
		 * Holds the address built so far: a '?' is added before the first parameter, and each
		 * parameter ends with '&', which build() trims.
		 */
		private StringBuilder sb;
		
		public SchemeBuilder(String host){
			sb = new StringBuilder(host);
		}
		
		public SchemeBuilder put(String key, String value){
			if(StringUtils.isEmpty(value)){
				return this;
			}
			if(sb.indexOf("?") < 0){
				sb.append('?');
			}
			sb.append(key + "=" + value + "&");
			return this;
		}
		
		/**
		 * Always writes the pair, including 0 and negative numbers, unlike putIfGT0.
		 */
		public SchemeBuilder put(String key, int value){
			if(sb.indexOf("?") < 0){
				sb.append('?');
			}
			sb.append(key + "=" + value + "&");
			return this;
		}
		
		/**
		 * Writes the pair only for positive values; 0 and negatives leave the address unchanged.
		 */
		public SchemeBuilder putIfGT0(String key, int value){
			if(value <= 0){
				return this;
			}
			if(sb.indexOf("?") < 0){
				sb.append('?');
			}
			sb.append(key + "=" + value + "&");
			return this;
		}
		
		public String build(){
			return sb.length() > 0 && (sb.charAt(sb.length()-1) == '&' || sb.charAt(sb.length() - 1) == '?') ? sb.substring(0, sb.length() - 1) : sb.toString();
		}
	}
	
	/**
	 * 启动Activty,
	 * @param context 上下文
	 * @param scheme 要打开的地址
	 * @return 当{@link #startSchemeInner(Context, String, int)} 不出现异常，返回其值，否则返回false
	 */
	public static boolean startScheme(Context context, String scheme){
		boolean rval = false;
		try {
			// A requestCode of -1 makes the inner method call startActivity instead of
			// startActivityForResult.
			rval = startSchemeInner(context, scheme, -1);
		} catch (Exception e) {
			e.printStackTrace();
			rval = false;
		}
		return rval;
	}
	
	/**
	 * 启动Activty,
	 * @param context 上下文
	 * @param scheme 要打开的地址
	 * @param requestCode {@link Activity#startActivityForResult}的requestCode
	 * @return 当{@link #startSchemeInner(Context, String, int)} 不出现异常，返回其值，否则返回false
	 */
	public static boolean startSchemeForResult(Activity context, String scheme, int requestCode){
		boolean rval = false;
		try {
			rval = startSchemeInner(context, scheme, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			rval = false;
		}
		return rval;
	}
	
	/**
	 * 启动Activty,
	 * @param fmt 发起跳转的Fragment
	 * @param scheme 要打开的地址
	 * @param requestCode {@link Fragment#startActivityForResult}的requestCode
	 * @return 当{@link #startSchemeInner(Fragment, String, int)} 不出现异常，返回其值，否则返回false
	 */
	public static boolean startSchemeForResult(Fragment fmt, String scheme, int requestCode){
		boolean rval = false;
		try {
			rval = startSchemeInner(fmt, scheme, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			rval = false;
		}
		return rval;
	}
	
	
	/**
	 * 打开scheme中的协议
	 * @param fmt 发起跳转的{@link Fragment}
	 * @param scheme scheme格式的地址
	 * @param requestCode 大于等于0时以startActivityForResult方式启动
	 * @return 是否启动了目标页面
	 */
	private static boolean startSchemeInner(Fragment fmt, String scheme, int requestCode){
		if(StringUtils.isEmpty(scheme)){
			return false;
		}
		Uri uri = Uri.parse(scheme);
		// Only absolute URIs carry a scheme, so relative strings are rejected before getScheme is
		// called.
		if(uri == null || !uri.isAbsolute()){
			return false;
		}
		String uriScheme = uri.getScheme();
		// Web addresses are not opened here and always yield false.
		if(uriScheme.equalsIgnoreCase(SCHEME_HTTP) || uriScheme.equalsIgnoreCase(SCHEME_HTTPS)){
			return false;
		}else if(uriScheme.equalsIgnoreCase(SCHEME_WDDX)){
			String authority = uri.getAuthority();
			String encodedAuthority = uri.getEncodedAuthority();
			System.out.println("authority:" + authority + ";encodedAuthority:" + encodedAuthority);
			
			if(authority.equalsIgnoreCase(AUTHORITY_CEPING)){
				if(!AccountManager.getInstance().isLogin()){
					startLoginActivity(fmt.getActivity());
					return false;
				}
				AccountManager am  = AccountManager.getInstance();
				// sTempCePing is shared static state: it is replaced with the account's cePingData
				// when extra data exists, and if that leaves it null an empty CePingData is
				// created, so it is non-null before WhichUniversityActivity starts.
				ExtraData ed = am.getExtraDataCopy();
				if(ed != null){
					AccountManager.sTempCePing = ed.cePingData;
				}
				if(AccountManager.sTempCePing == null){
					AccountManager.sTempCePing = new CePingData();
				}
				Activity activity = fmt.getActivity();
				Intent intent = new Intent(activity,
						WhichUniversityActivity.class);
				if(requestCode >= 0 ){
					// Starting through the fragment sends the result to the fragment's
					// onActivityResult, not only to its activity.
					fmt.startActivityForResult(intent, requestCode);
				}else{
					fmt.startActivity(intent);
				}
				return true;
			}else{
				Intent intent = new Intent(INTENT_ACTION);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri data = Uri.parse(SCHEME_WDDX + "://" + authority);
				intent.setData(data);
				
				//填写上参数
				parseQueryParams(intent, uri);
				// Read from the extras just copied; a missing or non-numeric value gives -1, which
				// lets the meta-data check below decide.
				int needLogin = getExtraInt(intent, PARAM_NEED_LOGIN, -1);
				Activity activity = fmt.getActivity();
				// GET_META_DATA is needed so that activityInfo.metaData is filled for the
				// need_login fallback.
				ResolveInfo resolveInfo = activity.getPackageManager()
						.resolveActivity(intent,
								PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_META_DATA);
				// No activity matches the action, category and data, so nothing is started.
				if(resolveInfo == null){
					return false;
				}
				// The target activity's manifest meta-data is used only when the query gave no
				// need_login number. A missing value stays -1, which does not require login.
				if(needLogin < 0 && resolveInfo.activityInfo != null
						&& resolveInfo.activityInfo.metaData != null){
					needLogin = resolveInfo.activityInfo.metaData.getInt(PARAM_NEED_LOGIN, -1);
				}
				
				// For example, need_login=1 with no logged-in account opens the login screen and
				// returns false, while 0 or -1 starts the page without checking.
				if(needLogin > 0 && !AccountManager.getInstance().isLogin()){
					startLoginActivity(fmt.getActivity());
					return false;
				}
				
				if(requestCode >= 0){
					fmt.startActivityForResult(intent, requestCode);
				}else{
					fmt.startActivity(intent);
				}
			}
			// Reached only after the non-ceping branch has started its page; the ceping branch has
			// already returned.
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 打开scheme中的协议
	 * @param context 可以是{@link Context}{@link Activity}
	 * @param scheme scheme格式的地址
	 * @param requestCode 仅当context为{@link Activity}时有效
	 * @return 是否启动了目标页面
	 */
	private static boolean startSchemeInner(Context context, String scheme, int requestCode){
		if(StringUtils.isEmpty(scheme)){
			return false;
		}
		Uri uri = Uri.parse(scheme);
		if(uri == null || !uri.isAbsolute()){
			return false;
		}
		String uriScheme = uri.getScheme();
		if(uriScheme.equalsIgnoreCase(SCHEME_HTTP) || uriScheme.equalsIgnoreCase(SCHEME_HTTPS)){
			return false;
		}else if(uriScheme.equalsIgnoreCase(SCHEME_WDDX)){
			String authority = uri.getAuthority();
			String encodedAuthority = uri.getEncodedAuthority();
			System.out.println("authority:" + authority + ";encodedAuthority:" + encodedAuthority);
			
			if(authority.equalsIgnoreCase(AUTHORITY_CEPING)){
				if(!AccountManager.getInstance().isLogin()){
					startLoginActivity(context);
					return false;
				}
				AccountManager am  = AccountManager.getInstance();
				ExtraData ed = am.getExtraDataCopy();
				if(ed != null){
					AccountManager.sTempCePing = ed.cePingData;
				}
				if(AccountManager.sTempCePing == null){
					AccountManager.sTempCePing = new CePingData();
				}
				Intent intent = new Intent(context,
						WhichUniversityActivity.class);
				// A non-Activity context such as the application context has no task of its own,
				// so the new page needs FLAG_ACTIVITY_NEW_TASK.
				if(!(context instanceof Activity)){
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// requestCode is honoured only for an Activity; any other context starts the page
				// without waiting for a result, even when requestCode >= 0.
				if(requestCode >= 0 && context instanceof Activity){
					((Activity) context).startActivityForResult(intent, requestCode);
				}else{
					context.startActivity(intent);
				}
				return true;
			}else{
				Intent intent = new Intent(INTENT_ACTION);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri data = Uri.parse(SCHEME_WDDX + "://" + authority);
				intent.setData(data);
				
				//填写上参数
				parseQueryParams(intent, uri);
				int needLogin = getExtraInt(intent, PARAM_NEED_LOGIN, -1);
				if(!(context instanceof Activity)){
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ResolveInfo resolveInfo = context.getPackageManager()
						.resolveActivity(intent,
								PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_META_DATA);
				if(resolveInfo == null){
					return false;
				}
				if(needLogin < 0 && resolveInfo.activityInfo != null
						&& resolveInfo.activityInfo.metaData != null){
					needLogin = resolveInfo.activityInfo.metaData.getInt(PARAM_NEED_LOGIN, -1);
				}
				
				if(needLogin > 0 && !AccountManager.getInstance().isLogin()){
					// startLoginActivity adds its own NEW_TASK flag for non-Activity contexts.
					startLoginActivity(context);
					return false;
				}
				
				if(requestCode >= 0 && context instanceof Activity){
					((Activity) context).startActivityForResult(intent, requestCode);
				}else{
					context.startActivity(intent);
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	
	//获取参数
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void parseQueryParams(Intent outIntent, Uri uri){
		if(outIntent == null || uri == null){
			return;
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// getQueryParameter returns the first decoded value for a name, so a repeated name
			// keeps only its first value, and empty values are skipped.
			Set<String> names = uri.getQueryParameterNames();
			if(names != null && names.size() > 0){
				for(String name : names){
					String value = uri.getQueryParameter(name);
					if(!StringUtils.isEmpty(value)){
						outIntent.putExtra(name, value);
					}
				}
			}
		}else{
			// Manual parsing for API levels below 11, which lack getQueryParameterNames; values
			// here are copied raw, without percent-decoding.
			String query = uri.getQuery();
			if(!StringUtils.isEmpty(query)){
				int pos = 0;
				String key, val;
				int indexEqual;
				int indexAndOrLast;
				while(pos < query.length()){
					indexEqual = query.indexOf('=', pos);
					// Stops at a segment with no '=' or one that starts with '=': "a=1&b" yields
					// only a, and the loop ends at b.
					if(indexEqual <= pos){
						break;
					}
					key = query.substring(pos, indexEqual);
					indexAndOrLast = query.indexOf('&', indexEqual);
					// With no '&' after this '=', the pair runs to the end of the query.
					if(indexAndOrLast <= indexEqual){
						indexAndOrLast = query.length();
					}
					
					// A '=' as the final character gives a null value, and "a=&b=2" gives an empty
					// one; the check below skips both.
					if(indexEqual + 1 < query.length()){
						val = query.substring(indexEqual + 1, indexAndOrLast);
					}else{
						val = null;
					}
					// Moves past the '&'; after the last pair this passes the query length and
					// ends the loop.
					pos = indexAndOrLast + 1;
					if(!StringUtils.isEmpty(key) && !StringUtils.isEmpty(val)){
						outIntent.putExtra(key, val);
					}
				}
			}
		}
	}
	
	/**
	 * Opens LoginActivity, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity so
	 * that the start is allowed.
	 */
	public static void startLoginActivity(Context context){
		Intent intent = new Intent(context, LoginActivity.class);
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Parses a String extra as a decimal int: a missing, empty or non-numeric value such as "1a"
	 * returns defVal, and a parse failure is printed.
	 */
	public static int getExtraInt(Intent intent, String name, int defVal){
		String value = intent.getStringExtra(name);
		int rval = defVal;
		if(!StringUtils.isEmpty(value)){
			try {
				rval = Integer.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rval;
	}
}
