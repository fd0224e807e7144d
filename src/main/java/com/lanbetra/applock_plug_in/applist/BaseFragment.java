package com.lanbetra.applock_plug_in.applist;

import android.app.Activity;
import android.support.v4.app.Fragment;

import base.util.ui.track.BaseTrack;
import com.lanbetra.applock_plug_in.util.LogUtil;

/**
 * Because onStart() is final here, subclasses cannot replace it. It reports a screen view with a null
 * name only while the activity is alive and not finishing.
 */
public abstract class BaseFragment extends Fragment {
	@Override
	public final void onStart() {
		super.onStart();
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			BaseTrack.get(activity.getApplicationContext()).onStart(null);
			LogUtil.log("BaseFragment", "onStart()----->" + null);
		}
	}
}
