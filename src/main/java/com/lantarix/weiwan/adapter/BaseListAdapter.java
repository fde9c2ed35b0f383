package com.lantarix.weiwan.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: each subclass keeps its own list and context, and implements adding
 * a page of records, replacing them, and handing out the image URLs of its rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * addItems appends a page, resetItems replaces all rows, and getImageUrls lines up with the
	 * rows.
	 */
	public abstract void addItems(List<T> list);

	public abstract void resetItems(List<T> list);

	public abstract String[] getImageUrls();
}
