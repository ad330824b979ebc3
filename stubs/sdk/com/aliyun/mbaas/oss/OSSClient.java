// Stand-in for the Aliyun OSS SDK's client settings (stubs/sdk): uploads go to the stub server (stubs/server), which serves them back.
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.TokenGenerator;

public class OSSClient {
	private static TokenGenerator tokenGenerator;
	private static String hostId;

	public static void setApplicationContext(Context context) {
	}

	public static void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	public static void setGlobalDefaultHostId(String host) {
		hostId = host;
	}

	public static TokenGenerator getGlobalDefaultTokenGenerator() {
		return tokenGenerator;
	}

	public static String getGlobalDefaultHostId() {
		return hostId;
	}
}
