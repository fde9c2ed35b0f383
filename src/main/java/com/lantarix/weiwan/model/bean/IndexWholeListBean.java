/*
 * One feed row with mixed field types. sortId, isAd and islink are ints here, while SysAdBean
 * holds the same names as Strings, so values from the two types are compared differently.
 */
package com.lantarix.weiwan.model.bean;

/**
 * One row of the mixed home-page feed (news, event, video or ad).
 */
public class IndexWholeListBean extends BaseBean {
	public String id;
	public String title;
	public String thumb;
	public String url;
	public String toId;
	public String inputtime;
	public String startTime;
	/**
	 * Only values 1, 3 and 5 are named; other values have no meaning given here.
	 */
	public int sortId;//1:新闻,3:活动,5:视频
	public int isAd;
	public int islink;//1:打开url

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}

	public String getToId() {
		return toId;
	}

	public String getInputtime() {
		return inputtime;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getSortId() {
		return sortId;
	}

	public int getIsAd() {
		return isAd;
	}

	public int getIslink() {
		return islink;
	}
}
