// Stand-in for the IM SDK's group (stubs/sdk): a group as the stub server (stubs/server, /im/groups) keeps it.
package com.easemob.chat;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String description;

	EMGroup(String groupId, String groupName, String description) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}
}
