/*
 * Each tap flips the "pattern_invisible" preference, updates the switch image to match, and tracks
 * the new state as an event.
 */
package com.lanbetra.applock_plug_in.activity;

import android.view.View;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.R;

final class SecurityIssuePatternToggleListener implements View.OnClickListener {
    final SecurityissueActivity activity;

    SecurityIssuePatternToggleListener(SecurityissueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The preference defaults to false, so on a fresh install the first tap turns the
        // invisible pattern on.
        if(this.activity.prefs.getBoolean("pattern_invisible", false)) {
            this.activity.patternNoLineImage.setImageResource(R.drawable.button_off);
            // commit writes the preference synchronously before the event is tracked.
            this.activity.prefs.edit().putBoolean("pattern_invisible", false).commit();
            BaseTrack.get(this.activity.getApplicationContext()).trackEvent("invisible pattern", "off");
        } else {
            this.activity.patternNoLineImage.setImageResource(R.drawable.button_on);
            this.activity.prefs.edit().putBoolean("pattern_invisible", true).commit();
            BaseTrack.get(this.activity.getApplicationContext()).trackEvent("invisible pattern", "on");
        }
    }
}
