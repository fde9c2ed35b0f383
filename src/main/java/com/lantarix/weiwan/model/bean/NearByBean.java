/*
 * Describes one nearby user as strings, including distance and isGreet, plus that user's collected
 * games as inner-class entries.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

public class NearByBean extends BaseBean{
	public String userid;
	public String username;
	public String distance;
	public String isGreet;//0:未打招呼,1:已打招呼
	public String icon;
	public List<GameInnerBean> collectList;//收藏喜欢游戏列表
	
	/**
	 * Non-static inner class; an instance needs an enclosing NearByBean.
	 */
	public class GameInnerBean{
		public String thumb;
		public String catid;
		public String title;
		public String stars;
		public String weekviews;
		public String description;
		public String id;
		public String typename;
	}

}
