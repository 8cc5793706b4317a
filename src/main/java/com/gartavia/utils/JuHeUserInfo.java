/*
 * Keeps the juhe_userid, juhe_token, channel user id and channel user name in one lazily created,
 * process-wide instance. Other code, such as the box role upload, reads the id from here. Values
 * set after login are therefore shared by every reader, and each stays null until it is set.
 */
package com.gartavia.utils;

public class JuHeUserInfo {
	private static JuHeUserInfo userInfo = null;
	private String juhe_userid;
	private String juhe_token;
	private String channel_userid;
	private String channel_username;

	public static JuHeUserInfo getInstance() {
		if (userInfo == null) {
			userInfo = new JuHeUserInfo();
		}
		return userInfo;
	}

	public String getJuhe_userid() {
		return juhe_userid;
	}

	public void setJuhe_userid(String juhe_userid) {
		this.juhe_userid = juhe_userid;
	}

	public String getJuhe_token() {
		return juhe_token;
	}

	public void setJuhe_token(String juhe_token) {
		this.juhe_token = juhe_token;
	}

	public String getChannel_userid() {
		return channel_userid;
	}

	public void setChannel_userid(String channel_userid) {
		this.channel_userid = channel_userid;
	}

	public String getChannel_username() {
		return channel_username;
	}

	public void setChannel_username(String channel_username) {
		this.channel_username = channel_username;
	}
}
