package com.dravefen.commonlib.org.apache.commons.codec.binary;

/**
 * Hands on to commons-codec.
 */
public class Base64 {

    /**
     * Standard alphabet, not chunked.
     */
    public static byte[] encodeBase64(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
    }
}
