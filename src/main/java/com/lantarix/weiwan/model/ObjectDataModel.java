package com.lantarix.weiwan.model;

/**
 * Single-object reply: the object under "record".
 */
public class ObjectDataModel<T> extends BaseDataModel {
	/**
	 * Stays null unless the reply is parsed with a record.
	 */
	public T record;

	public T getRecord() {
		return record;
	}
}
