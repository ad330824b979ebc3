package com.dravefen.commonlib.org.apache.commons.codec;

/**
 * Byte-array counterpart of Decoder; failed input is reported as DecoderException.
 */
public abstract interface BinaryDecoder extends Decoder
{

	public abstract byte[] decode(byte source[])
			throws DecoderException;
}
