package com.fenvavio.highschool.utils;

import com.easemob.chatuidemo.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IOUtils {

	/**
	 * Copies the one file src over dst (FileUtil.copyFile(File, File) copies a folder's children).
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileUtil.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
	}

	/**
	 * The MD5 digest of the file's bytes.
	 */
	public static byte[] getFileMD5Digest(String path) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return digest.digest();
	}
}
