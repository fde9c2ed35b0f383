/*
 * Serves the fragments of the given list by position. FragmentPagerAdapter keeps the fragments it
 * has created in the FragmentManager and calls getItem only for positions it has not created yet.
 */
package com.lantarix.weiwan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments (the game detail tabs).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ViewPager pager, ArrayList<Fragment> fragments) {
		super(fm);
		this.mPager = pager;
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of an exception.
		return fragmentsList == null ? 0 : fragmentsList.size();
	}
}
