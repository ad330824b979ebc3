package com.dravefen.commonlib.org.apache.commons.codec;

/**
 * Thrown by a Decoder that fails.
 */
public class DecoderException extends Exception {
}
