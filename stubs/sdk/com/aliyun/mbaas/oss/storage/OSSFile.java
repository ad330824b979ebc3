// Stand-in for the Aliyun OSS SDK's file upload (stubs/sdk); see OSSUpload.
package com.aliyun.mbaas.oss.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OSSFile extends OSSUpload {
	private String path;

	public OSSFile(OSSBucket bucket, String key) {
		super(bucket, key);
	}

	public void setUploadFilePath(String path, String type) {
		this.path = path;
		this.type = type;
	}

	byte[] readData() throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
