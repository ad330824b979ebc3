/*
 * Interface for decoders that take a String and return the decoded String.
 */
package com.dravefen.commonlib.org.apache.commons.codec;

public interface StringDecoder extends Decoder
{

	public String decode(String source)
			throws DecoderException;
}
