// Stand-in for the IM SDK's contact manager (stubs/sdk): contacts and friend requests live on the stub server (stubs/server, /im/contacts).
// A request becomes a contact once the other user has asked too; /v1/addkefu makes an adviser a contact at once.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** IM ids of the current user's contacts. */
	public List<String> getContactUserNames() throws EMException {
		String reply = EMServer.call("GET", "contacts", "user", EMChatManager.getInstance().requireUser());
		try {
			JSONArray array = new JSONArray(reply);
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				names.add(array.getString(i));
			}
			return names;
		} catch (JSONException e) {
			throw new EMException(e.getMessage());
		}
	}

	/** Sends the current user's friend request to toUser. */
	public void addContact(String toUser, String reason) throws EMException {
		EMServer.call("POST", "contacts/request", "from", EMChatManager.getInstance().requireUser(), "to", toUser, "reason", reason);
	}
}
