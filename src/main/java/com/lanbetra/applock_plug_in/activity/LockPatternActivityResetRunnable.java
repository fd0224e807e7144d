/*
 * Sets LockPatternActivity's static failedAttempts counter, which every instance shares, back to 0
 * when run.
 */
package com.lanbetra.applock_plug_in.activity;

final class LockPatternActivityResetRunnable implements Runnable {
    final LockPatternActivity activity;

    LockPatternActivityResetRunnable(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LockPatternActivity.failedAttempts = 0;
    }
}
