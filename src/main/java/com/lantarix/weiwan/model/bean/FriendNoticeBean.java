package com.lantarix.weiwan.model.bean;

/**
 * One conversation in the notice list; an empty userName marks a group chat.
 */
public class FriendNoticeBean extends BaseBean {
	public String id;
	public String toId;
	public String typeId;
	public String userName;
	public String icon;
	public String message;
	/**
	 * A String; parse it before comparing it with zero.
	 */
	public String messageNum;
	/**
	 * Seconds, so multiply by 1000 for Java millisecond times: "90" becomes 90000.
	 */
	public String utime;//秒

	public String getId() {
		return id;
	}

	public String getToId() {
		return toId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getUserName() {
		return userName;
	}

	public String getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageNum() {
		return messageNum;
	}

	public String getUtime() {
		return utime;
	}
}
