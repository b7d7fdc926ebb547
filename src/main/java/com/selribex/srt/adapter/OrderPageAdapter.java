/*
 * Feeds a ViewPager from a caller-supplied list of fragments: one page per list entry, in list
 * order.
 */
package com.selribex.srt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 订单页的ViewPager适配器
 */
public class OrderPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public OrderPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Keeps the caller's list itself. Both getItem and getCount read straight from it.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
