package com.fenvavio.highschool.article.model;

import java.io.Serializable;

/**
 * A channel of articles: its name, its category id on the server and its icon (0: none).
 */
public class ChannelItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int iconResid;

	public ChannelItem(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
