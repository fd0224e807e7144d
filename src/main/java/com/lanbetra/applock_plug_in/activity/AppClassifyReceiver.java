/*
 * Reacts to two broadcasts for the app classify screen. One refreshes the recommendation card at
 * the top from a count extra. The other hides the soft keyboard that the search field may have
 * opened.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanbetra.applock_plug_in.R;

final class AppClassifyReceiver extends BroadcastReceiver {
    final AppClassifyFragmentActivity activity;

    AppClassifyReceiver(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction().equals("com.applock.applist.updatetopview")) {
            // A missing count extra reads as 0, which takes the no-apps branch below.
            int count = intent.getIntExtra("count", 0);
            this.activity.recommendCard.setVisibility(View.VISIBLE);
            // Both setting hints are hidden whenever the card is shown, so only the card's texts
            // remain.
            this.activity.findViewById(R.id.lock_setting_tv).setVisibility(View.GONE);
            this.activity.findViewById(R.id.tip_setting_tv).setVisibility(View.GONE);
            this.activity.summaryText.setText(R.string.protect_your_privacy_summary);
            // For example, count 3 fills the description template with 3 and shows it with
            // summaryText. Count 0 or below hides both and shows summaryTextAlt instead.
            if(count > 0) {
                this.activity.descText.setText(this.activity.getString(R.string.protect_your_privacy_desc, Integer.valueOf(count)));
                this.activity.descText.setVisibility(View.VISIBLE);
                this.activity.summaryText.setVisibility(View.VISIBLE);
                this.activity.summaryTextAlt.setVisibility(View.GONE);
            } else {
                this.activity.descText.setVisibility(View.GONE);
                this.activity.summaryText.setVisibility(View.GONE);
                this.activity.summaryTextAlt.setVisibility(View.VISIBLE);
            }
        } else if(intent.getAction().equals("broadcast_app_search")) {
            InputMethodManager inputManager = (InputMethodManager)this.activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager.isActive()) {
                // Hiding uses searchLayout's window token, and flag 0 adds no extra conditions on
                // when the keyboard may be hidden.
                inputManager.hideSoftInputFromWindow(this.activity.searchLayout.getWindowToken(), 0);
            }
        }
    }
}
