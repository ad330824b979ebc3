/*
 * Base encoder interface that turns any object into its encoded form or throws EncoderException.
 */
package com.dravefen.commonlib.org.apache.commons.codec;

public interface Encoder
{

	public Object encode(Object source)
			throws EncoderException;
}
