/*
 * Base of the reply classes. Jackson fills errno and errMsg through the setters and skips unknown
 * keys, so each subclass declares only its extra fields.
 */
package com.easemob.chatuidemo.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The common reply {"errno":int,"errMsg":string}; errno 0 is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {
	/**
	 * As an int, errno stays 0 when the reply has no errno key.
	 */
	private int errno;
	private String errMsg;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
