/*
 * Runnable that sets LockPatternSettingActivity's static errorCount back to 0; being static, the
 * count is shared by every instance.
 */
package com.lanbetra.applock_plug_in.activity;

final class ResetLockPatternCounterTask implements Runnable {

    final LockPatternSettingActivity owner;

    ResetLockPatternCounterTask(LockPatternSettingActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        LockPatternSettingActivity.errorCount = 0;
    }
}
