package com.lanbetra.applock_plug_in.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.lanbetra.applock_plug_in.applist.AppListFragment;

import java.util.ArrayList;

/**
 * Two fixed tabs: index 0 lists user apps, index 1 lists system apps.
 */
public final class UserSystemTabsAdapter extends BaseTabsAdapter
{
  ArrayList fragments = new ArrayList();

  public UserSystemTabsAdapter(FragmentManager paramv, ViewPager paramViewPager)
  {
    super(paramv, paramViewPager);
    AppListFragment localAppListFragment1 = new AppListFragment();
    localAppListFragment1.setFilterType("user");
 
    AppListFragment localAppListFragment2 = new AppListFragment();
    localAppListFragment2.setFilterType("system");
   
    // The order added sets each tab's index.
    this.fragments.add(localAppListFragment1);
    this.fragments.add(localAppListFragment2);
  }

  @Override
  public final Fragment getItem(int paramInt)
  {
    // Only 0 and 1 are valid; other positions throw IndexOutOfBoundsException.
    return (Fragment)this.fragments.get(paramInt);
  }

  @Override
  public final int getCount()
  {
    return this.fragments.size();
  }
}
