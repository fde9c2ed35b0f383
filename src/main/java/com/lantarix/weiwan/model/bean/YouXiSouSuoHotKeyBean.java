/*
 * Holds a keyword's id and text as strings; extends no base class.
 */
package com.lantarix.weiwan.model.bean;

public class YouXiSouSuoHotKeyBean {

	public String id; // 关键字ID
	public String keyword; // 关键字名称

}
