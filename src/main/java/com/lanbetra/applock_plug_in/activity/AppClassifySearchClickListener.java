/*
 * Tapping the search area brings up the soft keyboard for searchLayout. The request is skipped
 * when the input method already reports an active view.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class AppClassifySearchClickListener implements View.OnClickListener {
    final AppClassifyFragmentActivity activity;

    AppClassifySearchClickListener(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager)this.activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(!inputManager.isActive()) {
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
            // the search broadcast handled in AppClassifyReceiver.
            inputManager.showSoftInput(this.activity.searchLayout, InputMethodManager.SHOW_FORCED);
        }
    }
}
