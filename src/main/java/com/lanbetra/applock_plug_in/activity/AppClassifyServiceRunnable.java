/*
 * Asks AdHelper to pull unless ProUtils reports pro mode for this activity, in which case it does
 * nothing.
 */
package com.lanbetra.applock_plug_in.activity;

import com.lanbetra.applock_plug_in.AdHelper;
import com.lanbetra.applock_plug_in.d.ProUtils;

final class AppClassifyServiceRunnable implements Runnable {
    final AppClassifyFragmentActivity activity;

    AppClassifyServiceRunnable(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The pro check runs each time the runnable runs, not when it is created.
        if(!ProUtils.isPro(this.activity)) {
            AdHelper.getInstance(this.activity).pull();
        }

    }
}
