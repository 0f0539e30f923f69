/*
 * Feeds a fragment pager its page count and the fragment at each position, both read through one
 * ArrayList reference, so the count and the items come from the same list.
 */
package com.zalveren.live.surface.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

	protected MainPagerAdapter() {
		super(null);
	}

	@Override
	public int getCount() {
		return ((ArrayList) null).size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) ((ArrayList) null).get(position);
	}
}
