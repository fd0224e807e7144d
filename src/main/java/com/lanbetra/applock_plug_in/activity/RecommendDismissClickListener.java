/*
 * Click handler that removes the owner's tips window from the WindowManager, then calls
 * refreshSummary; if removal throws, the error is only printed and the refresh is skipped.
 */
package com.lanbetra.applock_plug_in.activity;

import android.view.View;

final class RecommendDismissClickListener implements View.OnClickListener {

    final RecommendLockActivity activity;

    RecommendDismissClickListener(RecommendLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.getWindowManager().removeView(activity.tipsWindowView);
            activity.refreshSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
