package com.dravefen.commonlib.network;

import com.dravefen.commonlib.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	public static boolean isSessionTimeOut(String json) {
		if (json != null && !"".equals(json)) {
			boolean isSessionTimeOut = false;
			try {
				// Status is compared as a string. "ok" is never a timeout, and among the other
				// values only "403" is. Missing fields or bad JSON give false.
				if (!new JSONObject(json).getJSONObject("responseHeader").getString("status").equals("ok")) {
					isSessionTimeOut = new JSONObject(json).getJSONObject("responseHeader").getString("status").equals("403");
				}
				return isSessionTimeOut;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 判断是否是新的数据，通过返回的json的responseheader中的status字段。<br/>
	 *  100	Continue
	 *	101	Switching Protocols
	 *	200	OK（成功）
	 *	201	Created（已建立）
	 *	202	Accepted（已接受）
	 *	203	Non-Authoritative Information（非授权信息）
	 *	204	No Content（无内容）
	 *	205	Reset Content（重置内容）
	 *	206	Partial Content（部分内容）
	 *	300	Multiple Choices（多种选择）
	 *	301	Moved Permanently（永久移走）
	 *	302	Moved Temporarily（临时移走）
	 *	303	See Other（查看其它地址）
	 *	304	Not Modified（未修改）
	 *	305	Use Proxy（使用代理）
	 *	400	Bad Request（错误请求）
	 *	401	Unauthorized（未授权）
	 *	402	Payment Required（要求付款）
	 *	403	Forbidden（禁止）
	 *	404	Not Found（未找到）
	 *	405	Method Not Allowed（方法不允许）
	 *	406	Not Acceptable（无法接受）
	 *	407	Proxy Authentication Required（要求用代理授权）
	 *	408	Request Time-out（请求超时）
	 *	409	Conflict（冲突）
	 *	410	 Gone（已经不存在）
	 *	411	Length Required（需要长度）
	 *	412	Precondition Failed（未满足前提条件）
	 *	413	Request Entity Too Large（请求实体过大）
	 *	414	Request-URI Too Large（请求的URI过大）
	 *	415	Unsupported Media Type（不支持的媒体类型）
	 *	500	Internal Server Error（内部服务器错误）
	 *	501	Not Implemented（尚未实施）
	 *	502	Bad Gateway（错误的网关）
	 *	503	Service Unavailable（服务不可用）
	 *	504	Gateway Time-out（网关超时）
	 *	505	HTTP Version not supported（HTTP版本不支持）
	 * @param jsonContent Json字符串
	 */
	public static boolean isNewDataAvailable(String jsonContent) {
		// Null or empty content is never counted as new, so it is never cached or delivered.
		if (jsonContent != null && !"".equals(jsonContent)) {
			boolean isNetContentInvalid;
			try {
				// The flag is true when the content is NOT valid, that is, when status is anything
				// but 200. If status cannot be read as an int, errcode is checked instead; with
				// neither, only a plain JSON array (the article feeds, which carry no responseHeader)
				// is valid.
				isNetContentInvalid = new JSONObject(jsonContent).getJSONObject("responseHeader").getInt("status") != 200;
			}
			catch (Exception e) {
				try {
					isNetContentInvalid = new JSONObject(jsonContent).getJSONObject("responseHeader").getInt("errcode") != 200;
				} catch (JSONException e1) {
					try {
						new JSONArray(jsonContent);
						isNetContentInvalid = false;
					} catch (JSONException e2) {
						isNetContentInvalid = true;
						if (Config.LOG) {
							e.printStackTrace();
						}
					}
				}
			}
			return !isNetContentInvalid;
		} else {
			return false;
		}
	}

	/**
	 * 获取json中responseheader中的lastModified字段。<br/>
	 * 
	 * @param jsonContent Json字符串
	 * @return lastModified字段值，若该字段不存在返回-1
	 */
	public static long getJsonContentTimestamp(String jsonContent) {
		long timestamp = -1;
		if (jsonContent != null && !"".equals(jsonContent)) {
			try {
				// A missing field or bad JSON gives -1. Empty input also gives -1, the same value
				// ContentManager uses for "no cached row".
				timestamp = new JSONObject(jsonContent)
						.getJSONObject("responseHeader")
						.getLong("lastModified");
			} catch (JSONException e) {
				timestamp = -1;
				if (Config.LOG) {
					e.printStackTrace();
				}
			} catch (RuntimeException e) {
				timestamp = -1;
				if (Config.LOG) {
					e.printStackTrace();
				}
			}
		}
		return timestamp;
	}
	
}
