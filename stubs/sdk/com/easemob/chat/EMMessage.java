// Stand-in (stubs/sdk): one text message of the IM stand-in, as the stub server keeps it.
package com.easemob.chat;

import org.json.JSONObject;

public class EMMessage {
	private final String from;
	private final String to;
	private final String text;

	EMMessage(JSONObject json) {
		from = json.optString("from");
		to = json.optString("to");
		text = json.optString("text");
	}

	/** IM id of the sender. */
	public String getFrom() {
		return from;
	}

	/** IM id of the receiver, or the group id for a group message. */
	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
