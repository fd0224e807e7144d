/*
 * Passes completed patterns to LockPatternSettingActivity only while its pattern view accepts
 * input, then schedules the drawn pattern to be cleared.
 */
package com.lanbetra.applock_plug_in.activity;

import android.os.Handler;

import com.lanbetra.applock_plug_in.view.PatternListener;

import java.util.List;

final class LockPatternSettingListener implements PatternListener {
    final LockPatternSettingActivity activity;

    LockPatternSettingListener(LockPatternSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPatternComplete(List pattern) {
        if(this.activity.lockPatternView.inputEnabled) {
            this.activity.handlePattern(pattern);
        }

        // This reads the flag again after handlePattern has run, so if that call turned input off,
        // no clear is scheduled.
        if(this.activity.lockPatternView.inputEnabled) {
            (new Handler()).postDelayed(new LockPatternSettingResetRunnable(this), 500L);
        }

    }
}
