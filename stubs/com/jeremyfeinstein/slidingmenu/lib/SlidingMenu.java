/*
 * Stand-in for the SlidingMenu library: a plain working menu, not the real library. The content,
 * the behind (left) menu and the secondary (right) menu are children of this one FrameLayout and
 * one of them is shown at a time; there is no sliding, touch, shadow, offset or fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;

	private View mContent, mMenu, mSecondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		mContent = swap(mContent, view);
		showContent();
	}

	public void setMenu(View view) {
		mMenu = swap(mMenu, view);
		showContent();
	}

	public void setSecondaryMenu(int res) {
		mSecondaryMenu = swap(mSecondaryMenu, LayoutInflater.from(getContext()).inflate(res, this, false));
		showContent();
	}

	private View swap(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	private void show(View shown) {
		for (View v : new View[] { mContent, mMenu, mSecondaryMenu }) {
			if (v != null) {
				v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void showContent() {
		show(mContent);
	}

	public void showMenu() {
		show(mMenu);
	}

	public void showSecondaryMenu() {
		show(mSecondaryMenu);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True while the left or the right menu is shown. */
	public boolean isMenuShowing() {
		return (mMenu != null && mMenu.getVisibility() == View.VISIBLE)
				|| (mSecondaryMenu != null && mSecondaryMenu.getVisibility() == View.VISIBLE);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
	}

	public void setFadeDegree(float degree) {
	}
}
