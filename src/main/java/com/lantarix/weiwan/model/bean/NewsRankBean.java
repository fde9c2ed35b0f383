package com.lantarix.weiwan.model.bean;

/**
 * One game row of the ranking lists; downfiles is the APK address.
 */
public class NewsRankBean extends BaseBean {
	public String id;
	public String catid;
	public String title;
	public String thumb;
	/**
	 * When given to BaseApp.downloadgame, the text after its last '/' becomes the saved file name.
	 */
	public String downfiles;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDownfiles() {
		return downfiles;
	}
}
