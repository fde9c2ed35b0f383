/*
 * Public-field record of one event, with the inherited status and paging plus ids, times, sharing
 * text and flags. Identifiers and times are Strings, while isHot, isNew, isEnd, isStatus and
 * isSharing are ints that stay 0 until set. Each field also has a plain getter and setter over the
 * same value.
 */
package com.lantarix.weiwan.model.bean;

public class EventBean extends BaseBean {
	/**
	 * activeId is a separate String from id, and nothing here ties the two together.
	 */
	public String activeId;
	/**
	 * endTime and startTime are held as unparsed text.
	 */
	public String endTime;
	public int isHot;
	public int isNew;
	public int isEnd;
	public String id;
	public String catid;
	public String title;
	public String sortId;
	public String thumb;
	public int isStatus;
	/**
	 * praise is a String, separate from the int isPraise flag.
	 */
	public String praise;
	/**
	 * The three sharing fields are independent Strings, each null until set.
	 */
	public String sharingUrl;
	public String sharingImg;
	public String sharingContent;
	/**
	 * gameid is a String here, while DownloadBean holds gameid as an int.
	 */
	public String gameid;
	public String commentid;
	public int isPraise = 0;//判断当前活动是否已经点攒,0未点攒1已点赞
	public int isSharing;
	public String startTime;

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getIsStatus() {
		return isStatus;
	}

	public void setIsStatus(int isStatus) {
		this.isStatus = isStatus;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getSharingUrl() {
		return sharingUrl;
	}

	public void setSharingUrl(String sharingUrl) {
		this.sharingUrl = sharingUrl;
	}

	public String getSharingImg() {
		return sharingImg;
	}

	public void setSharingImg(String sharingImg) {
		this.sharingImg = sharingImg;
	}

	public String getSharingContent() {
		return sharingContent;
	}

	public void setSharingContent(String sharingContent) {
		this.sharingContent = sharingContent;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public int getIsSharing() {
		return isSharing;
	}

	public void setIsSharing(int isSharing) {
		this.isSharing = isSharing;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * Returns 0 unless setIsPraise or a direct write to the field has changed it.
	 */
	public int getIsPraise() {
		return isPraise;
	}

	/**
	 * Accepts any int; nothing limits it to the two values documented on the field.
	 */
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
}
