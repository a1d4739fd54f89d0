/*
 * Feeds a caller-built list of fragments to a view pager: page n is the n-th fragment and the page
 * count is the list size, so the list must be non-null.
 */
package com.dalnelor.maingame.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int pos) {
		return this.fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
