/*
 * Two groups of recommended users, both made of FriendUserInfoBean rows: one flat list of nearby
 * users, and one list per game.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

/**
 * Recommended people: friends nearby and, per game, the people playing it.
 */
public class FriendPosListBean extends BaseBean {
	public List<FriendUserInfoBean> posFriend;
	public List<PosGame> posGame;

	public List<FriendUserInfoBean> getPosFriend() {
		return posFriend;
	}

	public List<PosGame> getPosGame() {
		return posGame;
	}

	/**
	 * One game title with the users listed under it.
	 */
	public static class PosGame {
		public String title;
		public List<FriendUserInfoBean> userlist;

		public String getTitle() {
			return title;
		}

		public List<FriendUserInfoBean> getUserlist() {
			return userlist;
		}
	}
}
