/*
 * Holds a title, kewwords and content as public strings. Each getter and setter reads or writes
 * its own field directly, with no checks, so field access and accessors always agree. All three
 * stay null until set.
 */
package com.lantarix.weiwan.model.bean;

public class WeiWanJieShaoBean extends BaseBean {

	public String title;
	public String kewwords;
	public String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKewwords() {
		return kewwords;
	}

	public void setKewwords(String kewwords) {
		this.kewwords = kewwords;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
