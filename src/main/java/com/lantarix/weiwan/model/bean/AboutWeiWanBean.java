/*
 * Public-field record holding a title, its content text and keywords, all null until set.
 */
package com.lantarix.weiwan.model.bean;

public class AboutWeiWanBean {
	public String title;
	public String content;
	public String keywords;
}
