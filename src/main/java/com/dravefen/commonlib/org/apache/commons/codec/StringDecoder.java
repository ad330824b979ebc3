package com.dravefen.commonlib.org.apache.commons.codec;

/**
 * String counterpart of Decoder; failures are reported as DecoderException.
 */
public abstract interface StringDecoder extends Decoder
{

	public abstract String decode(String source)
			throws DecoderException;
}
