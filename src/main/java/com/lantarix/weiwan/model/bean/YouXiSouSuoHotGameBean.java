package com.lantarix.weiwan.model.bean;

/**
 * Plain data holder whose fields mirror the response keys.
 */
public class YouXiSouSuoHotGameBean extends BaseBean {

	public String id; // id
	public String thumb; // 图片
	public String title; // 标题
	public String url; // 连接

}
