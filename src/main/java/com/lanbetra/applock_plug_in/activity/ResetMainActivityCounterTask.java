/*
 * Runnable that sets MainActivity's static errorCount back to 0, a count shared by all instances.
 */
package com.lanbetra.applock_plug_in.activity;

final class ResetMainActivityCounterTask implements Runnable {
    final MainActivity owner;

    ResetMainActivityCounterTask(MainActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        MainActivity.errorCount = 0;
    }
}
