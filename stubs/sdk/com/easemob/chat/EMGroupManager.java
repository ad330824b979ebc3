// Stand-in for the IM SDK's group manager (stubs/sdk): the groups that the current user belongs to, fetched from the stub server (stubs/server, /im/groups).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private volatile List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		try {
			getGroupsFromServer();
		} catch (EMException e) {
			e.printStackTrace();
		}
	}

	/** The groups last loaded; never null. */
	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	public List<EMGroup> getGroupsFromServer() throws EMException {
		String reply = EMServer.call("GET", "groups", "user", EMChatManager.getInstance().requireUser());
		try {
			JSONArray array = new JSONArray(reply);
			List<EMGroup> list = new ArrayList<EMGroup>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				list.add(new EMGroup(json.getString("groupId"), json.getString("groupName"), json.optString("description")));
			}
			groups = list;
			return getAllGroups();
		} catch (JSONException e) {
			throw new EMException(e.getMessage());
		}
	}

	void clear() {
		groups = new ArrayList<EMGroup>();
	}
}
