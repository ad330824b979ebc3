/*
 * Shows a share dialog and sends a title, link and image to the target the user taps. showShare
 * fills two ItemModel lists for ShareDialog and passes it a callback that compares the tapped
 * item's desc with the SHARE_* labels. The callback then sends to a WeChat chat or timeline, QQ,
 * Qzone or Weibo, copies the link, or opens the system chooser. The caller supplies the WeChat and
 * Weibo API objects already created, while the QQ and Qzone paths create a Tencent instance from
 * QZONE_APPID on each share.
 */
package com.fenvavio.highschool.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.easemob.chatuidemo.utils.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.fenvavio.highschool.R;
import com.fenvavio.highschool.view.ShareDialog;
import com.fenvavio.highschool.view.ShareDialog.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	
	/************常量************/
	//微博AppKey
	public static final String WEIBO_APPKEY = "YOUR_WEIBO_APP_KEY";
	//微信AppKey
	public static final String WEIXIN_APPKEY = "YOUR_WEIXIN_APP_ID";
	//QQ AppKey
	public static final String QZONE_APPID = "YOUR_QQ_APP_ID";
	//分享到微信朋友圈
	public static final String SHARE_PENGYOUQUAN = "朋友圈";
	//分享到微信好友
	public static final String SHARE_WEIXIN_CONTACT = "微信好友";
	//分享到QQ好友
	public static final String SHARE_QQ = "QQ好友";
	//分享到QQ空间
	public static final String SHARE_QZONE = "QQ空间";
	//分享到新浪微博
	public static final String SHARE_WEIBO = "新浪微博";
	//复制链接
	public static final String SHARE_COPY_URL = "复制链接";
	//其他平台
	public static final String SHARE_OTHER = "其他平台";
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/************编码************/
	public static void showShare(final IWXAPI weixinApi, final IWeiboShareAPI weiboShareApi, final Activity activity, final String title,
			final String imageUrl, final String shareUrl, final Bitmap shareBitmap) {
		List<ItemModel> topItemModels = new ArrayList<ShareDialog.ItemModel>();
		List<ItemModel> bottomItemModels = new ArrayList<ShareDialog.ItemModel>();
		// Each desc string is both the label shown in the dialog and the key the callback compares
		// with equals, so the two uses must stay identical; the top list holds the five platform
		// targets and the bottom list holds copy-link and the system chooser.
		topItemModels.add(new ItemModel(SHARE_WEIXIN_CONTACT, R.drawable.weixin_allshare));
		topItemModels.add(new ItemModel(SHARE_PENGYOUQUAN, R.drawable.pyq_allshare));
		topItemModels.add(new ItemModel(SHARE_QQ, R.drawable.qq_allshare));
		topItemModels.add(new ItemModel(SHARE_QZONE, R.drawable.qqkj_allshare));
		topItemModels.add(new ItemModel(SHARE_WEIBO, R.drawable.sina_allshare));
		bottomItemModels.add(new ItemModel(SHARE_COPY_URL, R.drawable.link_allshare));
		bottomItemModels.add(new ItemModel(SHARE_OTHER, R.drawable.more_share));
		
		// The callback reads params[0] as the tapped ItemModel.
		SSCallback callback = new SSCallback() {
			
			@Override
			public Object onCallback(Object... params) {
				try {
					ItemModel model = (ItemModel) params[0];
					String desc = model.desc;
					if(SHARE_QZONE.equals(desc)){
						shareToQzone(activity, title, imageUrl, shareUrl, shareBitmap);
					}else if(SHARE_QQ.equals(desc)){
						shareToQQ(activity, title, imageUrl, shareUrl, shareBitmap);
					}else if(SHARE_COPY_URL.equals(desc)){
						// android.text.ClipboardManager is the older, text-only clipboard API;
						// setText replaces the current clip with the bare share URL.
						ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						manager.setText(shareUrl);
						ToastUtil.showToast(activity.getApplicationContext(), "链接已复制");
					}else if(SHARE_OTHER.equals(desc)){
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/*");
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.putExtra(Intent.EXTRA_TITLE, title);
						intent.putExtra(Intent.EXTRA_TEXT, title + "\r\n"
								+ shareUrl);
						activity.startActivity(Intent.createChooser(intent,
								"选择分享"));
					}else if(SHARE_WEIBO.equals(desc)){
						shareToWeibo(weiboShareApi, activity, title, imageUrl, shareUrl, shareBitmap);
					}else if(SHARE_PENGYOUQUAN.equals(desc)){
						// true selects the timeline scene and false a single chat, through
						// req.scene in shareToWeixin.
						shareToWeixin(weixinApi, true, activity, title, imageUrl, shareUrl, shareBitmap);
					}else if(SHARE_WEIXIN_CONTACT.equals(desc)){
						shareToWeixin(weixinApi, false, activity, title, imageUrl, shareUrl, shareBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		ShareDialog dialog = new ShareDialog(activity, topItemModels, bottomItemModels, callback);
		dialog.show();
	}
	
	/**
	 * Puts the title, target URL, remote image URL and the app's name into the Bundle of keys that
	 * the QQ SDK reads.
	 */
	private static void shareToQQ(Activity activity, String title,
			String imageUrl, String shareUrl, Bitmap shareBitmap) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", shareUrl);
		params.putString("imageUrl",
				imageUrl);
		params.putString("appName",
				activity.getString(R.string.app_name));
		params.putInt("req_type",
				1);
		int extFlag = 0;
		extFlag |= 2;
		params.putInt("cflag",
				extFlag);

		// A new Tencent instance is made from QZONE_APPID and the application context on each
		// call, and null is passed as the listener.
		Tencent tencent =Tencent.createInstance(QZONE_APPID, activity.getApplicationContext());
		tencent.shareToQQ(activity, params, null);
	}

	
	private static void shareToQzone(Activity activity, String title,
			String imageUrl, String shareUrl, Bitmap shareBitmap) {
		Bundle params = new Bundle();
		params.putInt("req_type",
				1);
		params.putString("title",
				title);
		params.putString("targetUrl",
				shareUrl);
		// Qzone takes a list of image URLs, so the single imageUrl is wrapped in a one-element
		// list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl",
				imageUrls);
		Tencent tencent =Tencent.createInstance(QZONE_APPID, activity.getApplicationContext());
		tencent.shareToQzone(activity, params, null);
	}
	
	/**
	 * Sends a webpage message with shareBitmap as the thumbnail and an empty description;
	 * isTimeLine chooses the timeline or a single-chat scene.
	 */
	private static void shareToWeixin(final IWXAPI weixinApi, final boolean isTimeLine, Activity activity, String title,
			String imageUrl, String shareUrl, Bitmap shareBitmap) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = "";
		msg.setThumbImage(shareBitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current time in milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		weixinApi.sendReq(req);
	}
	
	/**
	 * Sends one multi-message holding both an image object and a webpage object built from the
	 * same bitmap, with the title reused as the description and the default text.
	 */
	private static void shareToWeibo(IWeiboShareAPI api, Activity activity, String title,
			String imageUrl, String shareUrl, Bitmap shareBitmap) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(shareBitmap);
		weiboMessage.imageObject = imageObject;
		
		WebpageObject mediaObject = new WebpageObject();
		// identify gets a fresh GUID from the Weibo SDK on each call.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = title;
		mediaObject.setThumbImage(shareBitmap);
		mediaObject.actionUrl = shareUrl;
		mediaObject.defaultText = title;
		weiboMessage.mediaObject = mediaObject;


		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The request's transaction is the current time in milliseconds.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		// 发送请求消息到微博，唤起微博分享界面
		api.sendRequest(activity, request);
	}
	
	/**
	 * Builds a per-request id by appending the current milliseconds to type, or uses the
	 * milliseconds alone when type is null; two calls in the same millisecond return equal ids.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
