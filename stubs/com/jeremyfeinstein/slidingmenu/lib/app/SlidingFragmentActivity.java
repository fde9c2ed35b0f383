/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity: a plain working menu, not the
 * real library. The window holds one SlidingMenu that keeps the content (setContentView), the
 * behind menu (setBehindContentView) and the secondary menu, and shows one of them at a time.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		attach();
		mSlidingMenu.setContent(LayoutInflater.from(this).inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		attach();
		mSlidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResID, mSlidingMenu, false));
	}

	private void attach() {
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
