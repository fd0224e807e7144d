/*
 * Erases the pattern drawn on LockPatternActivity's pattern view, reaching the activity through
 * the listener that posted this runnable.
 */
package com.lanbetra.applock_plug_in.activity;

final class LockPatternResetRunnable implements Runnable {
    final LockPatternActivityListener listener;

    LockPatternResetRunnable(LockPatternActivityListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.patternView.clearPattern();
    }
}
