/*
 * Response bean pairing a type id with its type name, plus the inherited status and paging fields.
 */
package com.lantarix.weiwan.model.bean;

public class CategoryBean extends BaseBean
{
	public String typeid;
	public String typename;
}
