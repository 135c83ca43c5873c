/*
 * Serves pager pages by position from a supplied fragment list. getCount always returns TAB_COUNT
 * (four), so the list must hold at least four fragments.
 */
package com.pelreren.aishangmei.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MyUniqloFragmentAdapter extends FragmentPagerAdapter {
	private static final int TAB_COUNT = 4;


	private List<Fragment> uniqloFragments;
	public MyUniqloFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyUniqloFragmentAdapter(FragmentManager fm,
								   List<android.support.v4.app.Fragment> uniqloFragments) {
		super(fm);
		this.uniqloFragments = uniqloFragments;
	}

	@Override
	public Fragment getItem(int position) {
		// With the one-argument constructor the list stays null and this call throws.
		return uniqloFragments.get(position);
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

	public void destr1oyItem(ViewGroup container, int position, Object object) {
	}
}
