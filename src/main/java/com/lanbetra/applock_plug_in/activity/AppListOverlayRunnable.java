/*
 * Does the same removal and update as AppListOverlayClickListener, but as a Runnable that can be
 * posted.
 */
package com.lanbetra.applock_plug_in.activity;

final class AppListOverlayRunnable implements Runnable {
    final AppListFragmentActivity activity;

    AppListOverlayRunnable(AppListFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // A failed removal, for example of a view already removed, skips updateTipView.
            this.activity.getWindowManager().removeView(this.activity.overlayView);
            this.activity.updateTipView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
