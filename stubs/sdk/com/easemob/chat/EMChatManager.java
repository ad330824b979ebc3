// Stand-in for the IM SDK's chat manager (stubs/sdk): the messages live on the stub server (stubs/server, /im/messages).
// API for the app:
//   EMChatManager.getInstance()
//   void login(String userName, String password, EMCallBack callback)  - makes userName the current IM user (no password check), then onSuccess
//   String getCurrentUser()                                           - the logged-in IM id, or null
//   void logout(EMCallBack callback)                                  - forgets the user and the loaded conversations, then onSuccess
//   void loadAllConversations()                                       - fetches every message of the current user, kept by conversation id
//   List<EMMessage> getConversation(String id) throws EMException      - the messages with a user (IM id) or in a group (group id), oldest first
//   EMMessage sendTextMessage(String to, boolean isGroup, String text) throws EMException - sends a text to a user or a group; answers the stored message
// EMMessage: getFrom(), getTo(), getText(), isGroup().
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private volatile String currentUser;
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();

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
		synchronized (conversations) {
			conversations.clear();
		}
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
		try {
			List<EMMessage> all = parse(EMServer.call("GET", "messages", "user", requireUser()));
			synchronized (conversations) {
				conversations.clear();
				for (EMMessage message : all) {
					String id = message.isGroup() || !currentUser.equals(message.getTo()) ? message.getTo() : message.getFrom();
					if (!conversations.containsKey(id)) {
						conversations.put(id, new ArrayList<EMMessage>());
					}
					conversations.get(id).add(message);
				}
			}
		} catch (EMException e) {
			e.printStackTrace();
		}
	}

	public List<EMMessage> getConversation(String id) throws EMException {
		List<EMMessage> messages = parse(EMServer.call("GET", "messages", "user", requireUser(), "with", id));
		synchronized (conversations) {
			conversations.put(id, messages);
		}
		return messages;
	}

	public EMMessage sendTextMessage(String to, boolean isGroup, String text) throws EMException {
		String reply = EMServer.call("POST", "messages", "from", requireUser(), "to", to, "group", String.valueOf(isGroup), "text", text);
		try {
			EMMessage message = new EMMessage(new JSONObject(reply));
			synchronized (conversations) {
				if (conversations.containsKey(to)) {
					conversations.get(to).add(message);
				}
			}
			return message;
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
