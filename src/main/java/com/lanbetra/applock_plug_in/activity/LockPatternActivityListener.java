/*
 * Forwards each completed pattern to LockPatternActivity and then clears the drawn pattern half a
 * second later.
 */
package com.lanbetra.applock_plug_in.activity;

import android.os.Handler;

import com.lanbetra.applock_plug_in.view.PatternListener;

import java.util.List;

final class LockPatternActivityListener implements PatternListener {
    final LockPatternActivity activity;

    LockPatternActivityListener(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPatternComplete(List pattern) {
        // The pattern is handled first. The clear is posted 500 ms later on the current thread's
        // looper, so the pattern stays on screen until LockPatternResetRunnable runs.
        this.activity.onPatternComplete(pattern);
        (new Handler()).postDelayed(new LockPatternResetRunnable(this), 500L);
    }
}
