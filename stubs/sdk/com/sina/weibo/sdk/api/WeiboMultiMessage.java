// Stand-in (stubs/sdk) for the Weibo SDK's shared message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
