/*
 * Carries a string isFriend flag and a list of HuoBan entries, each pairing a game's fields with a
 * user's id, name and icon.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

public class HuoBanTuiJianBean extends BaseBean {

	public String isFriend;//该用户是否已经添加为好友
	public List<HuoBan> lists;
	
	/**
	 * Non-static, so each entry belongs to an enclosing bean instance.
	 */
	public class HuoBan {
		public String id;
		public String catid;
		public String title;
		public String stars;
		public String userid;
		public String username;
		public String thumb;
		public String typename;
		public String weekviews;
		public String description; //游戏描述
		public String content; //文字描述
		public String amrUrl;
		public String amrTime;
		public String icon;
		
	}

}
