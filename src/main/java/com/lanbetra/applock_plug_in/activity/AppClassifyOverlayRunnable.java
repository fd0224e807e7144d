/*
 * Does the same removal and refresh as AppClassifyOverlayClickListener, but as a Runnable that can
 * be posted to a handler.
 */
package com.lanbetra.applock_plug_in.activity;

final class AppClassifyOverlayRunnable implements Runnable {
    final AppClassifyFragmentActivity activity;

    AppClassifyOverlayRunnable(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Any failure, such as the view having been removed already, skips refreshTipViews.
            this.activity.getWindowManager().removeView(this.activity.tipsWindowView);
            this.activity.refreshTipViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
