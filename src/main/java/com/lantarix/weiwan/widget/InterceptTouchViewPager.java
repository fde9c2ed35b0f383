package com.lantarix.weiwan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that sits inside a scrolling list (the banner in the index list header): while it
 * is touched it asks its parents not to take the gesture, so horizontal swipes page the banner.
 */
public class InterceptTouchViewPager extends ViewPager {

	public InterceptTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			// Asked on every event, since parents reset the request on each new down; drags of any
			// direction that start on the pager stay with it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
