/*
 * Holds the fragments and their titles in two parallel lists that addFragment fills together, so
 * one index gives a page and its tab title. The pager asks for the count, the page and the title
 * by position.
 */
package com.dornevik.eventapp.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The workout's tab pages, in the order they were added.
 */
public class WorkoutViewPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments = new ArrayList<>();
	private final List<String> mTitles = new ArrayList<>();

	public WorkoutViewPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void addFragment(Fragment fragment, String title) {
		mFragments.add(fragment);
		mTitles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the manager has no fragment for the position
		// yet.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
