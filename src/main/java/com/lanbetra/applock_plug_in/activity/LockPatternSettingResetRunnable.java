/*
 * Clears the pattern on LockPatternSettingActivity's lockPatternView, reaching the activity
 * through the listener that posted this runnable.
 */
package com.lanbetra.applock_plug_in.activity;

final class LockPatternSettingResetRunnable implements Runnable {
    final LockPatternSettingListener listener;

    LockPatternSettingResetRunnable(LockPatternSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.lockPatternView.clearPattern();
    }
}
