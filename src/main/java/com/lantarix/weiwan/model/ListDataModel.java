/*
 * Generic list reply: the status/exception envelope plus a recordset of T and its paging block.
 */
package com.lantarix.weiwan.model;

import java.util.List;

/**
 * List reply: the items under "recordset" and the paging under "paging".
 */
public class ListDataModel<T> extends BaseDataModel {
	public List<T> recordset;
	public Paging paging;

	public List<T> getRecordset() {
		return recordset;
	}

	public Paging getPaging() {
		return paging;
	}

	/**
	 * page_size has no getter and must be read as a field; records is held as text, unlike the int
	 * fields.
	 */
	public static class Paging {
		public int page;
		public int page_size;
		public int pages;
		public String records;

		public int getPage() {
			return page;
		}

		public int getPages() {
			return pages;
		}

		public String getRecords() {
			return records;
		}
	}
}
