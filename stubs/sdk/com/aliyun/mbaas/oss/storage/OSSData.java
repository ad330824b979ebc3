// Stand-in for the Aliyun OSS SDK's in-memory upload (stubs/sdk); see OSSUpload.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.OSSException;

public class OSSData extends OSSUpload {
	private byte[] data;

	public OSSData(OSSBucket bucket, String key) {
		super(bucket, key);
	}

	public void setData(byte[] data, String type) throws OSSException {
		if (data == null) {
			throw new OSSException("no data for " + key);
		}
		this.data = data;
		this.type = type;
	}

	byte[] readData() {
		return data;
	}
}
