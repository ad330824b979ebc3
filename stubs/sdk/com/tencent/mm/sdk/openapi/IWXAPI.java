// Stand-in (stubs/sdk) for the WeChat SDK's API handle: takes a share request (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean sendReq(SendMessageToWX.Req req);
}
