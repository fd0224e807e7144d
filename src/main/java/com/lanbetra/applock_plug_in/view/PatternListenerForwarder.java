/*
 * Hands each completed pattern to the pattern lock view for checking, then clears the grid 500 ms
 * later through the calling thread's looper.
 */
package com.lanbetra.applock_plug_in.view;

import android.os.Handler;

import java.util.List;

final class PatternListenerForwarder implements PatternListener {

    final PatternPasswordView lockView;

    PatternListenerForwarder(PatternPasswordView view) {
        this.lockView = view;
    }

    @Override
    public final void onPatternComplete(List pattern) {
        lockView.onPatternEntered(pattern);
        (new Handler()).postDelayed(new ClearPatternTask(this), 500);
    }
}
