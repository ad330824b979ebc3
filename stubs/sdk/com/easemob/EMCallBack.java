// Stand-in for the IM SDK's callback interface (stubs/sdk; the vendor's jar is not available).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
