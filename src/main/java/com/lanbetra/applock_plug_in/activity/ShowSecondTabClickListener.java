/*
 * Tapping moves the pager to page 1, and AppClassifyPageChangeListener then checks the system-app
 * radio.
 */
package com.lanbetra.applock_plug_in.activity;

import android.view.View;

final class ShowSecondTabClickListener implements View.OnClickListener {
    final AppClassifyFragmentActivity activity;

    ShowSecondTabClickListener(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.tabPager.setCurrentItem(1);
    }
}
