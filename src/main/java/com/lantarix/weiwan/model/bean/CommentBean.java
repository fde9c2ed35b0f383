package com.lantarix.weiwan.model.bean;

/**
 * One comment row (game or event comments); the keys are those GameCommentService reads.
 */
public class CommentBean extends BaseBean {
	public String id;
	public String commentid;
	public String username;
	/**
	 * All values are Strings, creat_at and amrTime included, so parse them before arithmetic or
	 * comparison.
	 */
	public String creat_at;
	public String imgUrl;
	public String amrUrl;//语音地址，无语音为空串
	public String amrTime;//语音时长
	public String userid;
	public String content;
	public String icon;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getAmrUrl() {
		return amrUrl;
	}

	public String getAmrTime() {
		return amrTime;
	}
}
