/*
 * Runnable doing the same as RecommendDismissClickListener: remove the tips window, then refresh;
 * a throw is printed and skips the refresh.
 */
package com.lanbetra.applock_plug_in.activity;

final class RecommendDismissTask implements Runnable {

    final RecommendLockActivity activity;

    RecommendDismissTask(RecommendLockActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        try {
            activity.getWindowManager().removeView(activity.tipsWindowView);
            activity.refreshSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
