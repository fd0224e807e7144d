/*
 * Static helpers for a two-tab header whose container has the id tabs_ll. Each helper works under
 * a given view, or under an activity's decor view when an Activity is passed. They show or hide
 * the header, set the text of either tab, and wire both tabs to a click listener and to a
 * BaseRadioSelectGroup that is set as the ViewPager's page change listener. Views that are not
 * found are skipped without error.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabUtil{
	public static void setVisibility(Activity activity, boolean visible){
		TabUtil.setVisibility(activity.getWindow().getDecorView(), visible);
	}
	
	/**
	 * The parent may be the tabs_ll view itself, because a view's findViewById also matches the
	 * view it is called on. The Activity overloads pass the window's decor view. A missing view is
	 * skipped quietly.
	 */
	public static void setVisibility(View parent, boolean visible){
		LinearLayout tabs_ll = (LinearLayout) parent.findViewById(R.id.tabs_ll);
 		if(tabs_ll != null){
 			tabs_ll.setVisibility(visible?View.VISIBLE:View.GONE);
 		}
	}
	
	public static void initTabs(Activity activity, View.OnClickListener listener, ViewPager viewpager){
		TabUtil.initTabs(activity.getWindow().getDecorView(), listener, viewpager);
	}
	
	/**
	 * Does nothing unless both the container and the pager exist. The tabs are added in the order
	 * tab1 then tab2, and a missing tab is left out, so the group can hold one tab or none.
	 * setOnPageChangeListener replaces any listener the pager already had.
	 */
	public static void initTabs(View parent, View.OnClickListener listener, ViewPager viewpager){
		LinearLayout tabs_ll = (LinearLayout) parent.findViewById(R.id.tabs_ll);
 		if(tabs_ll != null && viewpager != null){
			BaseRadioSelectGroup radio = new BaseRadioSelectGroup();
			LinearLayout tab1_ll = (LinearLayout) tabs_ll.findViewById(R.id.tab1_ll);
			if(tab1_ll!= null){
				tab1_ll.setOnClickListener(listener);
				radio.add(tab1_ll);
			}
 			
			LinearLayout tab2_ll = (LinearLayout) tabs_ll.findViewById(R.id.tab2_ll);
			if(tab2_ll!= null){
				tab2_ll.setOnClickListener(listener);
				radio.add(tab2_ll);
			}
			
			viewpager.setOnPageChangeListener(radio);
		} 		
	}
	
	
	public static void setTab1Text(Activity activity, String text){
		TabUtil.setTab1Text(activity.getWindow().getDecorView(), text);
	}
	
	/**
	 * The text view is searched only inside tabs_ll, so a tab1_tv elsewhere under the parent is
	 * not touched.
	 */
	public static void setTab1Text(View parent, String text){
		LinearLayout tabs_ll = (LinearLayout) parent.findViewById(R.id.tabs_ll);
 		if(tabs_ll != null){
			TextView tab1_tv = (TextView) tabs_ll.findViewById(R.id.tab1_tv);
			if(tab1_tv!= null){
				tab1_tv.setText(text);
			}
		}
 		
	}
	
	public static void setTab2Text(Activity activity, String text){
		TabUtil.setTab2Text(activity.getWindow().getDecorView(), text);
	}
	
	public static void setTab2Text(View parent, String text){
		LinearLayout tabs_ll = (LinearLayout) parent.findViewById(R.id.tabs_ll);
		if(tabs_ll != null){
			TextView tab2_tv = (TextView) tabs_ll.findViewById(R.id.tab2_tv);
			if(tab2_tv!= null){
				tab2_tv.setText(text);
			}
		}
 		
	}
	
	
	
}
