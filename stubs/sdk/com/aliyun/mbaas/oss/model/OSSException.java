// Stand-in for the Aliyun OSS SDK's exception (stubs/sdk).
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
	public OSSException(String message) {
		super(message);
	}
}
