package com.lantarix.weiwan.model.bean;

/**
 * Carries both a url and a newsurl; they are separate fields.
 */
public class ZhuShouJiaZuBean extends BaseBean {

	public String id; // id
	public String thumb; // 图片
	public String title; // 标题
	public String url; // 地址
	public String categoryid; // 分类id
	public String content; // 编辑器内容
	public String description; // 描述
	public String inputtime; // 添加时间
	public String newsurl; // 新闻链接

}
