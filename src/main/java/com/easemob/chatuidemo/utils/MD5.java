package com.easemob.chatuidemo.utils;

import com.fenvavio.highschool.utils.XMStringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 of the UTF-8 bytes of the text as 32 lower-case hex digits.
	 */
	public static String md5s(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return XMStringUtils.getHexString(digest.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
