package com.dravefen.commonlib.org.apache.commons.codec;

/**
 * Thrown by an Encoder that fails.
 */
public class EncoderException extends Exception {
}
