/*
 * Checked exception that carries a numeric error code along with its message; HttpManager raises
 * it with ERROR_CODE_NETWORK_EXCEPTION for failed connectivity checks and transport errors.
 */
package com.easemob.chatuidemo.framework.http;

/**
 * the exception class declaration that thrown by some methods about network operation.<br>
 */
public class NetWorkException extends Exception {

    private static final long serialVersionUID = 1L;

    //error code
    public static final int ERROR_CODE_NETWORK_EXCEPTION = -1;
    public static final int ERROR_CODE_JSON_EXCEPTION = -2;
    public static final int ERROR_CODE_SESSION_KEY_EXPIRED = 9999;
    public static final int ERROR_CODE_INVALIDE_SESSIONKEY = 9998;
    
    private int mCode = 0;
    private String mErrorMsg = "";

    /**
     * The message is stored twice: getMessage and getErrorMessage return the same text.
     */
    public NetWorkException(int code, String errorMsg) {
        super(errorMsg);
        this.mCode = code;
        this.mErrorMsg = errorMsg;
    }

    public int getCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return this.mErrorMsg;
    }

	@Override
	public String toString() {
		// Replaces Throwable's default form, so logged text shows the code and the message instead
		// of the class name.
		return "NetWorkException [mCode=" + mCode + ", mErrorMsg=" + mErrorMsg + "]";
	}
    

}
