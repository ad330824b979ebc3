/*
 * Interface for encoders that take a byte array and return an encoded byte array.
 */
package com.dravefen.commonlib.org.apache.commons.codec;

public interface BinaryEncoder extends Encoder
{

	public byte[] encode(byte source[])
			throws EncoderException;
}
