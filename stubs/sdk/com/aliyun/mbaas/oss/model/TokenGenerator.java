// Stand-in for the Aliyun OSS SDK's token generator (stubs/sdk): the app supplies the signature of each request.
package com.aliyun.mbaas.oss.model;

public abstract class TokenGenerator {
	public abstract String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
			String resource);
}
