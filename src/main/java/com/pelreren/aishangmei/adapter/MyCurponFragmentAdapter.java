/*
 * Serves coupon tab pages to a ViewPager from a supplied fragment list, reporting a fixed count of
 * four pages.
 */
package com.pelreren.aishangmei.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MyCurponFragmentAdapter extends FragmentPagerAdapter {
	private final static int TAB_COUNT = 4;
	private List<Fragment> curponList;
	
	public MyCurponFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyCurponFragmentAdapter(FragmentManager fm,List<Fragment> curponList) {
		super(fm);
		this.curponList=curponList;
	}

	/**
	 * Without a super call, pages scrolled out of range are never detached from the
	 * FragmentManager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	@Override
	public Fragment getItem(int index) {
		// Indexes the list directly, so it must hold fragments for positions 0 to 3.
		return curponList.get(index);
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}
}
