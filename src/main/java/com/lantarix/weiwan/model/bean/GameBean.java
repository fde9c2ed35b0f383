/*
 * Holds one game's record as public fields, mostly strings plus one int flag and a list of picture
 * entries. Each getter and setter reads or writes its own field directly, with no checks or
 * conversion. Values such as stars, filesize and dowocount stay as text, so a caller that needs a
 * number must parse it and handle null or non-numeric input itself. catid, gameHelper and
 * weekviews have no accessors and can only be used as fields.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

/**
 * Every field starts null, or 0 for iscollect, until a setter or direct assignment fills it.
 */
public class GameBean extends BaseBean {

	public String id;
	public String title;
	public String modelid;
	public String thumb;
	public String url;
	public String activityid;
	public String activityUrl;
	public String stars;
	public String commentTotal;
	public String commentUrl;
	public String commentid;
	/**
	 * The address of the game's APK; the download buttons accept only one that ends in ".apk".
	 */
	public String downfiles; //下载地址
	public String updatetime;
	public String catid;//区分游戏是否需要汉化
	public String gameHelper;//是否有游戏攻略
	/**
	 * Being an int, an unset value reads as 0 rather than null, so 0 cannot be told apart from a
	 * missing value.
	 */
	public int iscollect;//是否收藏过该数据
	public String sysrequire;
	public String language;
	public String typename;
	public String filesize;
	public String price;
	public String version;
	public String devshop;
	public String weekviews;
	public String dowocount;
	public String content;
	/**
	 * Stays null until assigned; nothing here creates an empty list.
	 */
	public List<GamePicInfo> pictureurls;

	
	/**
	 * A non-static inner class, so an instance can only be created through an enclosing GameBean
	 * instance.
	 */
	public class GamePicInfo{
		public String alt;
		public String url;
	}
	public String getModelid() {
		return modelid;
	}
	public void setModelid(String modelid) {
		this.modelid = modelid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getActivityid() {
		return activityid;
	}
	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}
	public String getActivityUrl() {
		return activityUrl;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public String getStars() {
		return stars;
	}
	public void setStars(String stars) {
		this.stars = stars;
	}
	public String getCommentTotal() {
		return commentTotal;
	}
	public void setCommentTotal(String commentTotal) {
		this.commentTotal = commentTotal;
	}
	public String getCommentUrl() {
		return commentUrl;
	}
	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}
	public String getCommentid() {
		return commentid;
	}
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	/**
	 * Returns the stored text unchanged; any ".apk" check is left to the caller.
	 */
	public String getDownfiles() {
		return downfiles;
	}
	public void setDownfiles(String downfiles) {
		this.downfiles = downfiles;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
	public String getSysrequire() {
		return sysrequire;
	}
	public void setSysrequire(String sysrequire) {
		this.sysrequire = sysrequire;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getDevshop() {
		return devshop;
	}
	public void setDevshop(String devshop) {
		this.devshop = devshop;
	}
	
	public String getDowocount() {
		return dowocount;
	}
	public void setDowocount(String dowocount) {
		this.dowocount = dowocount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns the stored list reference itself, so adding to or removing from it changes this
	 * bean's list.
	 */
	public List<GamePicInfo> getPictureurls() {
		return pictureurls;
	}
	/**
	 * Stores the given reference without copying, so later changes to the caller's list show up
	 * here.
	 */
	public void setPictureurls(List<GamePicInfo> pictureurls) {
		this.pictureurls = pictureurls;
	}

}
