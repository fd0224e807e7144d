/*
 * A single-choice group of views that follows a pager: when a page is selected, the view at the
 * same index is marked selected and every other view is cleared. Views must be added in page
 * order, and the first one added starts selected.
 */
package com.lanbetra.applock_plug_in;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseRadioSelectGroup implements ViewPager.OnPageChangeListener {

	private List<View> list = new ArrayList<View>();

	public int size() {
		return list.size();
	}

	public View get(int location) {
		return list.get(location);
	}

	public void add(View vg) {
		// make sure the first one to be selected first.
		if (size() == 0) {
			vg.setSelected(true);
		}

		list.add(vg);
	}

	/**
	 * An index at or beyond size(), or below zero, makes list.get throw IndexOutOfBoundsException
	 * after the other views are already cleared.
	 */
	public void setSelected(int location) {
		for (int i = 0; i < size(); i++) {
			get(i).setSelected(false);
		}
		get(location).setSelected(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Rejects pages that have no matching view before any selection state is changed.
		if (position >= size()) {
			throw new IllegalArgumentException("position should less than size()");
		}

		setSelected(position);
	}

}
