/*
 * Loads JSON for a URL cache-first: it looks up a row at Config.CACHED_URI keyed by the URL with
 * stat parameters removed, reports any hit to the callback at once, then queues a network request
 * through the shared NetworkService. When the reply passes JsonParser.isNewDataAvailable, the row
 * is updated or inserted and the fresh content is reported; otherwise the callback gets a
 * LoadResult with null content. One call can therefore fire the callback twice, first with
 * isFromCache true, then false.
 */
package com.dravefen.commonlib.network;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dravefen.commonlib.Config;
import com.dravefen.commonlib.provider.DBUtils;

import java.util.Observable;
import java.util.Observer;

public class ContentManager {
	public static String TAG = "ContentManager";
	
	public interface LoadCallback {
		public void onComplete(long loaderThreadTaskId, String url, Object result);
	}
	
	/**
	 * isFromCache tells the two deliveries of one load apart; a null-URL load gets a plain null
	 * result instead of a LoadResult.
	 */
	public class LoadResult
	{
		public boolean isFromCache;
		public Object result;
		public LoadResult(boolean isFromCache, Object result)
		{
			this.isFromCache = isFromCache;
			this.result = result;
		}
	}
	
	/**
	 * Created by the first getInstance call with a non-null context; later calls return it
	 * whatever context they pass.
	 */
	private static ContentManager instance = null;

	private Context mContext;
	private NetworkService mOnlineService;

	public ContentManager(Context context) {
		mContext = context;
		mOnlineService = NetworkService.getServiceInstance(context);
	}

	/**
	 * 获取缓存管理器单例
	 */
	public static ContentManager getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				// With no instance yet and no context, callers receive null and must check for it.
				return null;
			}
			instance = new ContentManager(context);
		}
		return instance;
	}
	
	public boolean isAnyTaskRunning()
	{
		return mOnlineService.isAnyTaskRunning();
	}
	
	public void clearPendingRequest(int requestType)
	{
		mOnlineService.clearPendingRequest(requestType);
	}
	
	public void clearPendingRequest(int requestType, boolean shouldStopCurrent)
	{
		mOnlineService.clearPendingRequest(requestType, shouldStopCurrent);
	}
	
	
	public void getJsonByGet(long loaderThreadTaskId, String url, LoadCallback callback) {
		// 65536: JSON GET 请求
		getJsonCacheFirst(loaderThreadTaskId, url, callback, 65536, null);
	}

	public void getJsonByPost(long loaderThreadTaskId, String url, LoadCallback callback, String post_data) {
		// 65537: JSON POST 请求
		getJsonCacheFirst(loaderThreadTaskId, url, callback, 65537, post_data);
	}
	
	private void getJsonCacheFirst(final long loaderThreadTaskId, final String url, final LoadCallback callback, int requestType, String post_data) {
		if (url == null) {
			if (callback != null) {
				callback.onComplete(loaderThreadTaskId, url, null);
			}
			return;
		}
		// 优先从数据库中获取
		long cached_id = -1;
		String cached_content = null;
		Cursor cursor = null;
		try {
			// The same stripped key is used here, in getContentLastModify and in the insert, so
			// lookups and writes hit the same row.
			String content_url = NetworkUtils.truncateStatParams(url);
			// 2.1从数据库重查询cache数据
			String selection = DBUtils.buildOrWhereString(
					"url", new String[] { content_url });
			cursor = mContext.getContentResolver().query(Config.CACHED_URI, 
					new String[] {"_id", "content"},
					selection, null, null);
			if (cursor != null) {
				// Only the first matching row is read if several share the URL.
				if (cursor.moveToFirst()) {
					// 2.2缓存中存在。则先返回缓存数据
					cached_id = cursor.getLong(0);
					cached_content = cursor.getString(1);
				}
			}
		} catch (Exception e) {
			// A failed query is treated as a cache miss; the network request is still sent below.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// 1.1从数据库中找到Json内容，直接返回，并请求异步网络更新
		if (cached_content != null) {
			// A cache hit is reported synchronously on the caller's thread, before any network
			// work starts.
			if (callback != null) {
				callback.onComplete(loaderThreadTaskId, url, new LoadResult(true, cached_content));
			}
		}
		
		// 3、向网络线程插入请求
		getJsonFromNetwork(loaderThreadTaskId, url, callback, cached_id, requestType, post_data);
	}
	
	private void getJsonFromNetwork(final long loaderThreadTaskId, final String url, final LoadCallback callback, 
			final long cached_id, int requestType, String post_data) {
		//3.1 需要从网络加载json数据
		Request request = null;
		if (requestType == 65536) {
			// Every request gets id 0; the data array is positional: URL, cached lastmodify (-1
			// when none), and for POST the body.
			request = new Request(0L, requestType);
			request.setData(new Object[]{url, getContentLastModify(url, requestType)});
		}
		if (requestType == 65537) {
			request = new Request(0L, requestType);
			request.setData(new Object[]{url, getContentLastModify(url, requestType), post_data});
		}
		if (null != request) {
			// The observer receives the response as data and casts it to String.
			request.addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					final String jsonContent = (String) data;
					// Content is stored and delivered only when JsonParser accepts it.
					// Otherwise the callback gets a null result, so the caller can still end its
					// refresh or load more.
					if (JsonParser.isNewDataAvailable(jsonContent)) {
						// 3.1 从网络拿到数据，存入数据库
						try {
							// cached_id was captured at lookup time, so a row inserted since then
							// is not seen here and a second row may be inserted.
							if(cached_id != -1)
							{
								ContentValues values = new ContentValues();
								values.put("content", jsonContent);
								// Stores responseHeader.lastModified, or -1 when that field is
								// missing.
								values.put("lastmodify", JsonParser.getJsonContentTimestamp(jsonContent));
								mContext.getContentResolver().update(ContentUris.withAppendedId(Config.CACHED_URI, cached_id), 
										values, null, null);
							}
							else
							{
								String content_url = NetworkUtils.truncateStatParams(url);
								ContentValues values = new ContentValues();
								values.put("content", jsonContent);
								values.put("url", content_url);
								values.put("lastmodify", JsonParser.getJsonContentTimestamp(jsonContent));
								mContext.getContentResolver().insert(Config.CACHED_URI, values);
							}
						} catch (Exception e) {
							// A failed database write still lets the content be delivered below.
							e.printStackTrace();
						}
						// 3.2 通知显示数据
						if (callback != null) {
							if (Config.LOG) {
								Log.i(TAG, "" + jsonContent);
							}
							callback.onComplete(loaderThreadTaskId, url, new LoadResult(false, jsonContent));
						}
					} else if (callback != null) {
						callback.onComplete(loaderThreadTaskId, url, new LoadResult(false, null));
					}
				}
			});
			// NetworkService routes the request to the handler thread for its type.
			mOnlineService.addRequest(request);
		}
	}
	
	/**
	 * 从数据库中获取url的最后更新时间，未找到返回-1
	 * 
	 * @param url
	 * @param type
	 */
	private long getContentLastModify(String url, int type) {
		// Stays -1 when no row matches or the query throws.
		long lastModify = -1;
		Cursor cursor = null;
		try {
			String content_url = NetworkUtils.truncateStatParams(url);
			String selection = DBUtils.buildOrWhereString(
					"url", new String[] { content_url });
			cursor = mContext.getContentResolver().query(Config.CACHED_URI, 
					new String[] {"lastmodify"},
					selection, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					lastModify = cursor.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastModify;
	}
	
	public void clearCache()
	{
		// Deletes every cached row, not only one URL's.
		mContext.getContentResolver().delete(Config.CACHED_URI, null, null);
	}
}
