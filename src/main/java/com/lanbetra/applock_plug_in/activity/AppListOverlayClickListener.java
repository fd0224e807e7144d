/*
 * Tapping the overlay removes the activity's overlayView from the window manager and then updates
 * the tip view.
 */
package com.lanbetra.applock_plug_in.activity;

import android.view.View;

final class AppListOverlayClickListener implements View.OnClickListener {
    final AppListFragmentActivity activity;

    AppListOverlayClickListener(AppListFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // If overlayView is not attached, removeView throws, and the catch skips
            // updateTipView.
            this.activity.getWindowManager().removeView(this.activity.overlayView);
            this.activity.updateTipView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
