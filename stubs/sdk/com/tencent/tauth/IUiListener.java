// Stand-in (stubs/sdk) for the QQ SDK's result listener.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);
}
