package com.lanbetra.applock_plug_in.applist;

import android.app.Activity;
import android.support.v4.app.Fragment;

import base.sdk.analytics.tracker.AnalyticsTracker;
import com.lanbetra.applock_plug_in.util.LogUtil;

/**
 * Because e() is final here, subclasses cannot replace it. It reports a screen view with a null
 * name only while the activity is alive and not finishing.
 */
public abstract class BaseFragment extends Fragment {
	@Override
	public final void e() {
		super.e();
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			AnalyticsTracker.getInstance(activity.getApplicationContext()).trackScreen((String) null);
			LogUtil.debug("BaseFragment", "onStart()----->" + (String) null);
		}
	}
}
