package com.easemob.chatuidemo.domain;

import android.text.TextUtils;

import com.easemob.chatuidemo.utils.Trans2PinYin;

/**
 * An IM contact: the IM user name, the name shown, and the letter the contact list is indexed
 * under.
 */
public class User {
	private String username;
	private String nick;
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * Sets the index letter: the upper-case first letter of the pinyin of the nick (else of the user
	 * name), or "#" when that is not a letter.
	 */
	public static void setUserHeader(String username, User user) {
		String name = !TextUtils.isEmpty(user.getNick()) ? user.getNick() : username;
		String pinyin = TextUtils.isEmpty(name) ? "" : Trans2PinYin.trans2PinYin(name.substring(0, 1));
		char first = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
		user.setHeader(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}
}
