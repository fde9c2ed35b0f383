package com.lantarix.weiwan.widget.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The project's own small version of the "pinterest-like" PLA_AdapterView the list code was
 * written against: a ListView whose item clicks are delivered to a PLA_AdapterView.OnItemClickListener.
 * T only keeps the callers' PLA_AdapterView&lt;?&gt; signature.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This replaces any listener set before. Position and id come unchanged from ListView, so
	 * header rows count, and the parent passed on is this view.
	 */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(PLA_AdapterView.this, view, position, id);
			}
		});
	}
}
