/*
 * Base decoder interface that turns any object into its decoded form or throws DecoderException.
 */
package com.dravefen.commonlib.org.apache.commons.codec;

public interface Decoder
{

	public Object decode(Object source)
			throws DecoderException;
}
