/*
 * Keeps the two radio buttons in step with the pager. Selecting a page checks the matching radio,
 * and the scroll callbacks do nothing.
 */
package com.lanbetra.applock_plug_in.activity;

import android.support.v4.view.ViewPager;

final class AppClassifyPageChangeListener implements ViewPager.OnPageChangeListener {
    final AppClassifyFragmentActivity activity;

    AppClassifyPageChangeListener(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Page 0 maps to the user-app radio, and every other index maps to the system-app radio.
        if(position == 0) {
            this.activity.userAppRadio.setChecked(true);
        } else {
            this.activity.systemAppRadio.setChecked(true);
        }
    }
}
