/*
 * One user row with profile fields, pin flag and collected games. The special userid values let
 * pseudo rows share the same list type as real users.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

/**
 * One user: profile, chat settings and collected games. userid "0", "-1", "-2" mark pseudo rows.
 */
public class FriendUserInfoBean extends BaseBean {
	public String userid;
	public String username;
	public String icon;
	public String isTop;//"1":置顶
	public List<CollectGame> collectlist;

	public FriendUserInfoBean() {
	}

	/**
	 * Sets only the id, name and icon; isTop and collectlist stay null.
	 */
	public FriendUserInfoBean(String userid, String username, String icon) {
		this.userid = userid;
		this.username = username;
		this.icon = icon;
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

	public String getIsTop() {
		return isTop;
	}

	/**
	 * Null unless the object was filled with a collect list.
	 */
	public List<CollectGame> getCollectlist() {
		return collectlist;
	}

	public static class CollectGame {
		public String title;

		public String getTitle() {
			return title;
		}
	}
}
