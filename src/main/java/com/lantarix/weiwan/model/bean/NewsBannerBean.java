/*
 * Plain holder for a banner's id, title and relayImg strings.
 */
package com.lantarix.weiwan.model.bean;

public class NewsBannerBean extends BaseBean {

	public String id;
	public String title;
	public String relayImg;

}
