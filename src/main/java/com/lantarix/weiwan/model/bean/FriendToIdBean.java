package com.lantarix.weiwan.model.bean;

/**
 * Reply to creating a group chat: the new conversation's id.
 */
public class FriendToIdBean extends BaseBean {
	/**
	 * A String, the same type as FriendNoticeBean.toId.
	 */
	public String toId;

	public String getToId() {
		return toId;
	}
}
