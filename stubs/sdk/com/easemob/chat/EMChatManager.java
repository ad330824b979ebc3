// Stand-in for the IM SDK's chat manager (stubs/sdk): the messages live on the stub server (stubs/server, /im/messages).
// API for the app:
//   EMChatManager.getInstance()
//   void login(String userName, String password, EMCallBack callback)  - makes userName the current IM user (no password check), then onSuccess
//   String getCurrentUser()                                           - the logged-in IM id, or null
//   void logout(EMCallBack callback)                                  - forgets the user and the loaded groups, then onSuccess
//   void loadAllConversations()                                       - nothing: the conversations stay on the server and getConversation fetches one
//   List<EMMessage> getConversation(String id) throws EMException      - the messages with a user (IM id) or in a group (group id), oldest first
//   EMMessage sendTextMessage(String to, boolean isGroup, String text) throws EMException - sends a text to a user or a group; answers the stored message
// EMMessage: getFrom(), getTo(), getText().
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		currentUser = userName;
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		EMGroupManager.getInstance().clear();
		callback.onSuccess();
	}

	String requireUser() throws EMException {
		if (currentUser == null) {
			throw new EMException("not logged in to IM");
		}
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public List<EMMessage> getConversation(String id) throws EMException {
		return parse(EMServer.call("GET", "messages", "user", requireUser(), "with", id));
	}

	public EMMessage sendTextMessage(String to, boolean isGroup, String text) throws EMException {
		String reply = EMServer.call("POST", "messages", "from", requireUser(), "to", to, "group", String.valueOf(isGroup), "text", text);
		try {
			return new EMMessage(new JSONObject(reply));
		} catch (JSONException e) {
			throw new EMException(e.getMessage());
		}
	}

	private static List<EMMessage> parse(String json) throws EMException {
		try {
			JSONArray array = new JSONArray(json);
			List<EMMessage> messages = new ArrayList<EMMessage>();
			for (int i = 0; i < array.length(); i++) {
				messages.add(new EMMessage(array.getJSONObject(i)));
			}
			return messages;
		} catch (JSONException e) {
			throw new EMException(e.getMessage());
		}
	}
}
