package com.lantarix.weiwan.model.bean;

/**
 * One chat message; amrUrl is an empty string for a text-only message.
 */
public class FriendChatMsgBean extends BaseBean {
	public String userId;
	public String icon;
	public String message;
	public String amrUrl;
	/**
	 * A String; parse it before using it as a duration.
	 */
	public String amrTime;

	public String getUserId() {
		return userId;
	}

	public String getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public String getAmrUrl() {
		return amrUrl;
	}

	public String getAmrTime() {
		return amrTime;
	}
}
