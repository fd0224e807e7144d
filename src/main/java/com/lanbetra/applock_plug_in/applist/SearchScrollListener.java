/*
 * Watches the app list's scrolling and sends the local broadcast "broadcast_app_search" when the
 * input method is active, the scroll moves down, and the search_app preference is set.
 */
package com.lanbetra.applock_plug_in.applist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;

final class SearchScrollListener extends RecyclerView.OnScrollListener {

	final AppListFragment fragment;

	SearchScrollListener(AppListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Uses fragment.getActivity() without a null check, so this relies on the fragment being
		// attached while the list scrolls.
		InputMethodManager imm = (InputMethodManager) fragment
				.getActivity().getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Scrolling down while searching asks the search box to hide the keyboard.
		if (imm.isActive()) {
			// Only downward scrolls count (dy > 0); upward and purely horizontal scrolls send
			// nothing.
			if (dy > 0) {
				if (fragment.prefs.getBoolean("search_app", false)) {
					Intent intent = new Intent();
					intent.setAction("broadcast_app_search");
					LocalBroadcastManager.getInstance(
							fragment.getActivity())
							.sendBroadcast(intent);
				}
			}

		}
	}
}
