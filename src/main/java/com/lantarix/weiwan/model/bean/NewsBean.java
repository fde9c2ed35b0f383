/*
 * Holds one news entry as eight public strings, with isHot also kept as text.
 */
package com.lantarix.weiwan.model.bean;

public class NewsBean extends BaseBean {

	public String id;
	public String catid;
	public String title;
	public String description;
	public String thumb;
	public String isHot;
	public String inputtime;
	public String url;

}
