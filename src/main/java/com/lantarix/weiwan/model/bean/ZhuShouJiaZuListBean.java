package com.lantarix.weiwan.model.bean;

/**
 * List-row form of ZhuShouJiaZuBean, without the content field.
 */
public class ZhuShouJiaZuListBean extends BaseBean {

	public String id; // id
	public String thumb; // 图片
	public String title; // 标题
	public String description; // 描述
	public String inputtime; // 添加时间
	public String categoryid; // 分类id
	public String newsurl; // 外链
	public String url; // 链接

}
