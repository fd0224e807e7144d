package com.lanbetra.applock_plug_in.activity;

import android.support.v4.view.bd;

final class AppClassifyPageChangeListener implements bd {
    final AppClassifyFragmentActivity activity;

    AppClassifyPageChangeListener(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(int state) {
    }

    @Override
    public final void a(int position, float offset) {
    }

    @Override
    public final void a(int position) {
        // Position 0 checks the user-app radio. Every other position checks the system-app radio.
        if(position == 0) {
            this.activity.userAppRadio.setChecked(true);
        } else {
            this.activity.systemAppRadio.setChecked(true);
        }
    }
}
