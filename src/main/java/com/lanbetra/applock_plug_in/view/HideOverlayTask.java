/*
 * Removes the pattern lock overlay when run, passing the context stored on the given pattern view.
 */
package com.lanbetra.applock_plug_in.view;

final class HideOverlayTask implements Runnable {

    final PatternPasswordView lockView;

    HideOverlayTask(PatternPasswordView view) {
        this.lockView = view;
    }

    @Override
    public final void run() {
        OverlayManager.dismissPatternLock(lockView.context);
    }
}
