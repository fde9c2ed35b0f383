/* Stand-in for Umeng social's WeChat handler: titles are accepted and nothing is sent. */
package com.umeng.socialize.controller;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
