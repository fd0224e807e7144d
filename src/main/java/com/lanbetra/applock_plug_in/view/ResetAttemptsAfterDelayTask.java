/*
 * Zeroes the shared failure counter 30 seconds after the fifth failure on the settings-entry path,
 * so checking resumes.
 */
package com.lanbetra.applock_plug_in.view;

final class ResetAttemptsAfterDelayTask implements Runnable {

    final PatternPasswordView lockView;

    ResetAttemptsAfterDelayTask(PatternPasswordView view) {
        this.lockView = view;
    }

    @Override
    public final void run() {
        PatternPasswordView.failedAttempts = 0;
    }
}
