package com.lantarix.weiwan.model.bean;

/**
 * One friend row. userid "-1" marks a section header whose username holds the letter; msgId and
 * message are set only for pending friend requests.
 */
public class FriendBean extends BaseBean {
	public String userid;
	public String username;
	public String icon;
	public String msgId;
	public String message;

	public FriendBean() {
	}

	/**
	 * The order is userid, icon, username, unlike FriendUserInfoBean's userid, username, icon. All
	 * are Strings, so swapped arguments still compile.
	 */
	public FriendBean(String userid, String icon, String username) {
		this.userid = userid;
		this.icon = icon;
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMessage() {
		return message;
	}
}
