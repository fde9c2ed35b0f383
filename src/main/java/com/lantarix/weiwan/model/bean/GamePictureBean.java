package com.lantarix.weiwan.model.bean;

/**
 * Does not extend BaseBean, unlike most beans in this package.
 */
public class GamePictureBean {

	public String aid; // 游戏id
	public String ctime; // 游戏截图时间
	public String username; // 游戏截图名称
	public String thumb; // 游戏截图链接

}
