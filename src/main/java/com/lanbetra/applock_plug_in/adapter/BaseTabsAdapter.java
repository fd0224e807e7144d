package com.lanbetra.applock_plug_in.adapter;

import android.support.v4.app.am;
import android.support.v4.app.v;
import android.support.v4.view.ViewPager;

public abstract class BaseTabsAdapter
  extends am
{
  private v fragmentManager;
  private ViewPager viewPager;

  /**
   * Keeps the manager and pager; only the manager goes to the superclass.
   */
  public BaseTabsAdapter(v paramv, ViewPager paramViewPager)
  {
    super(paramv);

    this.fragmentManager = paramv;

    this.viewPager = paramViewPager;
  }
}
