/*
 * Runnable with the same effect as LockPatternRedrawTask: it clears the owner's drawn pattern when
 * run.
 */
package com.lanbetra.applock_plug_in.activity;

final class LockPatternRefreshTask implements Runnable {
    final LockPatternSettingActivity owner;

    LockPatternRefreshTask(LockPatternSettingActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.lockPatternView.clearPattern();
    }
}
