package com.dravefen.commonlib.org.apache.commons.codec.binary;

/**
 * Hands on to commons-codec.
 */
public class Hex {

    /**
     * Lower-case hex digits, two per byte.
     */
    public static String encodeHexString(byte[] data) {
        return org.apache.commons.codec.binary.Hex.encodeHexString(data);
    }
}
