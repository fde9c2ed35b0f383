/*
 * Plain data holder for one exchange record with public fields. Every field is a String, amount
 * included, so numbers arrive as text. orderid and ctime have no getters.
 */
package com.lantarix.weiwan.model.bean;

/**
 * One exchange record (兑换记录); an empty title marks points earned by signing in.
 */
public class DuiHuanJiLuBean extends BaseBean {
	public String orderid;
	public String goodId;
	public String title;
	public String amount;
	public String ctime;
	public String thumb;
	public String address;
	public String mobile;
	public String realName;

	public String getGoodId() {
		return goodId;
	}

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}

	public String getAddress() {
		return address;
	}

	public String getThumb() {
		return thumb;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealName() {
		return realName;
	}
}
