/*
 * A fragment pager adapter that keeps its FragmentManager and ViewPager so a caller can fetch the
 * fragment already created for a page. It rebuilds the tag the support FragmentPagerAdapter gives
 * each page and asks the manager for it.
 */
package com.lanbetra.applock_plug_in;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class BasePagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private ViewPager pager;

	public BasePagerAdapter(FragmentManager fm, ViewPager pager) {
		super(fm);
		setFM(fm);
		setPager (pager);
	}

	public FragmentManager getFM() {
		return fm;
	}

	public void setFM(FragmentManager fm) {
		this.fm = fm;
	}

	public ViewPager getPager() {
		return pager;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager ;
	}

	/**
	 * Looks up the fragment the pager adapter created for the given index.
	 * 
	 * @param index
	 * @return null if not found
	 */
	public Fragment findFragmentByIndex(int index) {
		// Only finds pages already added by the adapter; otherwise it returns null.
		return getFM().findFragmentByTag(
				makeFragmentName(getPager().getId(), index));
	}

	private static String makeFragmentName(int viewId, int index) {
		// For a pager with id 42 and index 1, the tag is "android:switcher:42:1".
		return "android:switcher:" + viewId + ":" + index;
	}
}
