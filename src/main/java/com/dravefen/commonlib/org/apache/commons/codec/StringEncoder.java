/*
 * Interface for encoders that take a String and return the encoded String.
 */
package com.dravefen.commonlib.org.apache.commons.codec;

public interface StringEncoder extends Encoder
{

	public String encode(String source)
			throws EncoderException;
}
