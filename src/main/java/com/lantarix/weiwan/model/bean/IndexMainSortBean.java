package com.lantarix.weiwan.model.bean;

/**
 * One home-page tab; its ids pick the list the tab loads.
 */
public class IndexMainSortBean extends BaseBean {
	public String title;
	/**
	 * All ids are ints, so a field that is never set stays 0.
	 */
	public int catid;
	public int posid;
	public int sortId;
	public int typeid;

	public String getTitle() {
		return title;
	}

	public int getCatid() {
		return catid;
	}

	public int getPosid() {
		return posid;
	}

	public int getSortId() {
		return sortId;
	}

	public int getTypeid() {
		return typeid;
	}
}
