package com.lanbetra.applock_plug_in.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.lanbetra.applock_plug_in.applist.AppListFragment;

import java.util.ArrayList;

/**
 * Supplies a pager with exactly two AppListFragment pages, filtered "user" at position 0 and
 * "system" at position 1. Both pages are created once in the constructor and returned by index.
 */
public final class UserSystemTabsAdapter extends BaseTabsAdapter
{
  /**
   * Raw list holding the pages in position order; getItem casts each entry as it reads it.
   */
  ArrayList fragments = new ArrayList();

  public UserSystemTabsAdapter(FragmentManager fragmentManager, ViewPager viewPager)
  {
    super(fragmentManager, viewPager);
    AppListFragment userAppsFragment = new AppListFragment();
    userAppsFragment.setFilterType("user");
 
    AppListFragment systemAppsFragment = new AppListFragment();
    systemAppsFragment.setFilterType("system");
   
    this.fragments.add(userAppsFragment);
    this.fragments.add(systemAppsFragment);
  }

  @Override
  public final Fragment getItem(int position)
  {
    return (Fragment)this.fragments.get(position);
  }

  @Override
  public final int getCount()
  {
    return this.fragments.size();
  }
}
