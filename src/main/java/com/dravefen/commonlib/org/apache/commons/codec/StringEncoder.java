package com.dravefen.commonlib.org.apache.commons.codec;

/**
 * String counterpart of Encoder; failures are reported as EncoderException.
 */
public abstract interface StringEncoder extends Encoder
{

	public abstract String encode(String source)
			throws EncoderException;
}
