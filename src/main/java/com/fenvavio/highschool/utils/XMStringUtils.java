package com.fenvavio.highschool.utils;

import com.dravefen.commonlib.org.apache.commons.codec.binary.Hex;

public class XMStringUtils {

	/**
	 * Two lower-case hex digits per byte.
	 */
	public static String getHexString(byte[] bytes) {
		return Hex.encodeHexString(bytes);
	}
}
