// Stand-in for the Aliyun OSS SDK's bucket (stubs/sdk).
package com.aliyun.mbaas.oss.storage;

public class OSSBucket {
	final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}
}
