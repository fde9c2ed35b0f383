package com.lantarix.weiwan.model.bean;

/**
 * One news-centre tab; typeid "1" is a news list, "2" a video list.
 */
public class NewsNavigationBean extends BaseBean {
	public String title;
	/**
	 * A String; compare it with "1" or "2" using equals.
	 */
	public String typeid;

	public String getTitle() {
		return title;
	}

	public String getTypeid() {
		return typeid;
	}
}
