package com.lanbetra.applock_plug_in.adapter;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

/**
 * Base FragmentPagerAdapter for tabbed pagers; it passes the fragment manager to the superclass
 * and keeps both the manager and the pager in private fields.
 */
public abstract class BaseTabsAdapter
  extends FragmentPagerAdapter
{
  private FragmentManager fragmentManager;
  private ViewPager viewPager;

  public BaseTabsAdapter(FragmentManager fragmentManager, ViewPager viewPager)
  {
    super(fragmentManager);

    this.fragmentManager = fragmentManager;

    this.viewPager = viewPager;
  }
}
