/*
 * One store product. amount and ptype are text, so the type is checked with "2" or "3". id, thumb
 * and ptype have no getters.
 */
package com.lantarix.weiwan.model.bean;

/**
 * One store product; ptype "2" is virtual, "3" physical.
 */
public class StoreProductDetailBean extends BaseBean {
	public String id;
	public String title;
	public String thumb;
	/**
	 * picthumb is the picture field, kept separate from thumb.
	 */
	public String picthumb;
	public String amount;
	public String ptype;
	public String content;
	public String sharingContent;

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}

	public String getContent() {
		return content;
	}

	public String getPicthumb() {
		return picthumb;
	}

	public String getSharingContent() {
		return sharingContent;
	}
}
