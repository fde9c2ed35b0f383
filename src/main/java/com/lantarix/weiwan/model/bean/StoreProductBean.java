package com.lantarix.weiwan.model.bean;

/**
 * One product of the store grid; amount is the price in 玩币, kucun the stock.
 */
public class StoreProductBean extends BaseBean {
	public String id;
	public String title;
	public String thumb;
	/**
	 * Both are Strings; parse them before comparing price or stock.
	 */
	public String amount;
	public String kucun;

	public String getThumb() {
		return thumb;
	}
}
