/*
 * A group chat's settings (GroupInfo: owner id and pin flag) together with its members, which
 * reuse FriendUserInfoBean.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

/**
 * A group chat: its settings and its members.
 */
public class FriendGroupInfoBean extends BaseBean {
	public GroupInfo groupInfo;
	public List<FriendUserInfoBean> memberList;

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public List<FriendUserInfoBean> getMemberList() {
		return memberList;
	}

	/**
	 * isTop is compared as text, with "1" meaning pinned.
	 */
	public static class GroupInfo {
		public String userId;//群主
		public String isTop;//"1":置顶

		public String getUserId() {
			return userId;
		}

		public String getIsTop() {
			return isTop;
		}
	}
}
