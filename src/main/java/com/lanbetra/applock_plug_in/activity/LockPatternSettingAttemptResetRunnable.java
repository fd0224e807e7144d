/*
 * Sets the static errorCount of LockPatternSettingActivity back to 0 when run. The counter is
 * shared across instances.
 */
package com.lanbetra.applock_plug_in.activity;

final class LockPatternSettingAttemptResetRunnable implements Runnable {
    final LockPatternSettingActivity activity;

    LockPatternSettingAttemptResetRunnable(LockPatternSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LockPatternSettingActivity.errorCount = 0;
    }
}
