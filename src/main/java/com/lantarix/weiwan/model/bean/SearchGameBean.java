package com.lantarix.weiwan.model.bean;

/**
 * 游戏实体类
 * 
 */
public class SearchGameBean extends BaseBean {

	public String id;
	/**
	 * Stored as a String, so compare the category with "6", not the int 6.
	 */
	public String catid;// 区分游戏是否需要汉化 ；6：需要汉化游戏 ,其余为不需要汉化游戏
	public String title;
	public String thumb;
	/**
	 * Arrives as text; parse before treating it as a number.
	 */
	public String stars;// 游戏评分：如发布时未评，则默认为0
	public String activityid; // 游戏活动id
	public String updatetime;
	public String downfiles; // 游戏下载地址
	public String description; // 游戏描述
	public String typename; // 游戏类型
	public String weekviews; // 一周浏览量
	public String gameHelper;// 是否有游戏攻略

}
