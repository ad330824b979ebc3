/*
 * Reply of a verification-code request: the code string next to errno and errMsg, set by Jackson
 * through setCode.
 */
package com.easemob.chatuidemo.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyCodeResponse extends BaseResponse {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
