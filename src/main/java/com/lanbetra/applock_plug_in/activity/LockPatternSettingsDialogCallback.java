/*
 * Handles the buttons of a dialog in LockPatternActivity. Positive opens
 * LockPatternSettingActivity with the "xiugai" extra and closes the dialog. Negative only does the
 * default handling.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

final class LockPatternSettingsDialogCallback extends MaterialDialog.ButtonCallback {
    final LockPatternActivity activity;

    LockPatternSettingsDialogCallback(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        Intent intent = new Intent();
        intent.putExtra("xiugai", "xiugai");
        intent.setClass(this.activity, LockPatternSettingActivity.class);
        this.activity.startActivity(intent);
        // The activity's dialog field is dismissed, not the dialog argument, so both must refer to
        // the same dialog for it to close.
        this.activity.dialog.dismiss();
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }
}
