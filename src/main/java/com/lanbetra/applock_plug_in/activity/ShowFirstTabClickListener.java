/*
 * Tapping moves the pager to page 0, and AppClassifyPageChangeListener then checks the user-app
 * radio.
 */
package com.lanbetra.applock_plug_in.activity;

import android.view.View;

final class ShowFirstTabClickListener implements View.OnClickListener {
    final AppClassifyFragmentActivity activity;

    ShowFirstTabClickListener(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.tabPager.setCurrentItem(0);
    }
}
