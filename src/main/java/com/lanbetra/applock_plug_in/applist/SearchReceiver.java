/*
 * Routes the fragment's local broadcasts: the search action passes its "searchParam" extra to
 * filterApps, and the refresh action re-sorts through refreshList(false).
 */
package com.lanbetra.applock_plug_in.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SearchReceiver extends BroadcastReceiver {
	final AppListFragment fragment;

	SearchReceiver(AppListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.applock.applist.search")) {
			// A missing extra gives null, which filterApps treats as empty, so the full list comes
			// back.
			String key = intent.getStringExtra("searchParam");
			fragment.filterApps(key);
		} else if (intent.getAction().equals("com.applock.applist.refresh")) {
			fragment.refreshList(false);
		}
	}
}
