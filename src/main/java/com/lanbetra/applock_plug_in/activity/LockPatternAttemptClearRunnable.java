/*
 * Resets the static failedAttempts counter shared by every LockPatternActivity to 0 when run.
 */
package com.lanbetra.applock_plug_in.activity;

final class LockPatternAttemptClearRunnable implements Runnable {
    final LockPatternActivity activity;

    LockPatternAttemptClearRunnable(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LockPatternActivity.failedAttempts = 0;
    }
}
