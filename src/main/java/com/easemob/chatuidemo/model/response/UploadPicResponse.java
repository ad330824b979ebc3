/*
 * Reply of a picture upload: next to errno and errMsg, address holds the string the server returns
 * for the stored picture.
 */
package com.easemob.chatuidemo.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadPicResponse extends BaseResponse {
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
