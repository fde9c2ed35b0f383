/*
 * One news or video article with its content, share data and the ids of the neighbouring articles.
 * Every field is a String, flags and ids included, so checks compare text: "1" for collected, ""
 * for no neighbour.
 */
package com.lantarix.weiwan.model.bean;

/**
 * A news or video article; previous_Page and next_Page are the neighbouring ids, "" for none.
 */
public class NewsDetailBean extends BaseBean {
	public String catid;
	public String title;
	public String description;
	public String content;
	public String inputtime;
	public String iscollect;//"0"/"1"
	/**
	 * Set for video articles; a news article has no meaning given for it.
	 */
	public String videoUrl;
	public String sharingUrl;
	public String sharingImg;
	/**
	 * Compare with "" before opening a neighbour; an empty value means there is no page in that
	 * direction.
	 */
	public String previous_Page;
	public String next_Page;

	public String getCatid() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getInputtime() {
		return inputtime;
	}

	public String getIscollect() {
		return iscollect;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getSharingUrl() {
		return sharingUrl;
	}

	public String getSharingImg() {
		return sharingImg;
	}

	public String getPrevious_Page() {
		return previous_Page;
	}

	public String getNext_Page() {
		return next_Page;
	}
}
