/*
 * Zeroes the shared failure counter 30 seconds after the fifth failed app unlock, so checking
 * resumes.
 */
package com.lanbetra.applock_plug_in.view;

final class ResetAttemptsAfterLockoutTask implements Runnable {

    final PatternPasswordView lockView;

    ResetAttemptsAfterLockoutTask(PatternPasswordView view) {
        this.lockView = view;
    }

    @Override
    public final void run() {
        PatternPasswordView.failedAttempts = 0;
    }
}
