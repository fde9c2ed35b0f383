/*
 * Parent of the response beans: status starts at 500, exception at 0, and page, page_size, pages
 * and records at 1.
 */
package com.lantarix.weiwan.model.bean;

public class BaseBean {
	public int status = 500 , exception = 0;
	public int page = 1, page_size=1, pages=1,records=1;
}
