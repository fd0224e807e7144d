package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The positive action opens MainActivity for request code 10 and LockPatternSettingActivity for
 * any other code. Both get the "xiugai" extra.
 */
final class SecurityIssueDialogCallback extends MaterialDialog.ButtonCallback {
    final SecurityissueActivity activity;
    final int requestCode;

    SecurityIssueDialogCallback(SecurityissueActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        Intent intent = new Intent();
        intent.putExtra("xiugai", "xiugai");
        if(this.requestCode == 10) {
            intent.setClass(this.activity, MainActivity.class);
        } else {
            intent.setClass(this.activity, LockPatternSettingActivity.class);
        }

        this.activity.startActivity(intent);
        // The reset dialog is dismissed only after the next activity has been started.
        this.activity.resetDialog.dismiss();
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }
}
