/*
 * Hides the soft keyboard when the app list is scrolled while a search is in progress.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;

final class AppListScrollListener extends RecyclerView.OnScrollListener {
    final AppListFragmentActivity activity;

    AppListScrollListener(AppListFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        InputMethodManager inputManager = (InputMethodManager)this.activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // All three must hold: an active input method, positive dy (scrolling toward later items)
        // and the searching flag. Scrolling back up or horizontally leaves the keyboard open.
        if(inputManager.isActive() && dy > 0 && this.activity.searching) {
            inputManager.hideSoftInputFromWindow(this.activity.searchLayout.getWindowToken(), 0);
        }

    }
}
