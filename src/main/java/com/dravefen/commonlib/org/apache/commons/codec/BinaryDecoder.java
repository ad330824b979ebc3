/*
 * Interface for decoders that take a byte array and return a decoded byte array.
 */
package com.dravefen.commonlib.org.apache.commons.codec;

public interface BinaryDecoder extends Decoder
{

	public byte[] decode(byte source[])
			throws DecoderException;
}
