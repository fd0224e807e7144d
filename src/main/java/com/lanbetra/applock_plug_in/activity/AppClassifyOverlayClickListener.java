/*
 * Tapping the overlay removes the activity's tips window view from the window manager and then has
 * the activity refresh its tip views.
 */
package com.lanbetra.applock_plug_in.activity;

import android.view.View;

final class AppClassifyOverlayClickListener implements View.OnClickListener {
    final AppClassifyFragmentActivity activity;

    AppClassifyOverlayClickListener(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // If the view is not attached, removeView throws, and the catch skips the refresh
            // instead of crashing the tap.
            this.activity.getWindowManager().removeView(this.activity.tipsWindowView);
            this.activity.refreshTipViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
