package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.l;

/**
 * The positive action opens LockPatternSettingActivity with the "xiugai" extra. It then dismisses
 * the activity's dialog.
 */
final class LockPatternSettingsDialogCallback extends l {
    final LockPatternActivity activity;

    LockPatternSettingsDialogCallback(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(f dialog) {
        super.a(dialog);
        Intent intent = new Intent();
        intent.putExtra("xiugai", "xiugai");
        intent.setClass(this.activity, LockPatternSettingActivity.class);
        this.activity.startActivity(intent);
        this.activity.dialog.dismiss();
    }

    @Override
    public final void b(f dialog) {
        super.b(dialog);
    }
}
