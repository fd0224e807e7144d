/*
 * Clears the pattern drawn on the lock grid, reaching the grid through the forwarder that
 * scheduled this task.
 */
package com.lanbetra.applock_plug_in.view;

final class ClearPatternTask implements Runnable {

    final PatternListenerForwarder listener;

    ClearPatternTask(PatternListenerForwarder forwarder) {
        this.listener = forwarder;
    }

    @Override
    public final void run() {
        this.listener.lockView.patternView.clearPattern();
    }
}
