/*
 * Lays out every item of a ListAdapter side by side in one horizontal LinearLayout inside a
 * HorizontalScrollView, with no view recycling. setAdapter moves the data-set observer to the new
 * adapter and fills the row. Each later change or invalidation of the adapter rebuilds the whole
 * row from scratch. A click on a child is passed to whichever item-click listener is set at that
 * moment.
 */
package com.lantarix.weiwan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list: a HorizontalScrollView holding a row filled with all the
 * adapter's views, refilled when the adapter's data changes. Item clicks go to an
 * AdapterView.OnItemClickListener with the item's position and id (the parent argument is null).
 */
public class MyHorizontalListView extends HorizontalScrollView {
	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MyHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView holds a single child, so all items go into mRow rather than into
		// this view.
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter keeps its data changes from refilling this view after a
		// swap.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void fill() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter builds a new view for each item on every
			// fill.
			final View child = mAdapter.getView(i, null, mRow);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after the last fill still
					// receives the clicks.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
					}
				}
			});
			mRow.addView(child);
		}
	}
}
