// Stand-in (stubs/sdk): the checked exception of the IM stand-in, thrown when the stub server cannot be reached or refuses a call.
package com.easemob.chat;

public class EMException extends Exception {
	public EMException(String message) {
		super(message);
	}
}
