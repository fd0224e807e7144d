/*
 * Button callback for a dialog in SecurityissueActivity. fromSource is fixed at construction and
 * picks the screen the positive button opens.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The positive action opens MainActivity for launch source 10 and LockPatternSettingActivity for
 * any other source. Both get the "xiugai" extra.
 */
final class SecurityIssueDialogCallback extends MaterialDialog.ButtonCallback {
    final SecurityissueActivity activity;
    final int fromSource;

    SecurityIssueDialogCallback(SecurityissueActivity activity, int fromSource) {
        this.activity = activity;
        this.fromSource = fromSource;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        Intent intent = new Intent();
        intent.putExtra("xiugai", "xiugai");
        if(this.fromSource == 10) {
            intent.setClass(this.activity, MainActivity.class);
        } else {
            intent.setClass(this.activity, LockPatternSettingActivity.class);
        }

        this.activity.startActivity(intent);
        // The activity's resetDialog field is dismissed, not the dialog argument, so both must be
        // the same dialog for it to close.
        this.activity.resetDialog.dismiss();
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        // The negative button only runs the default handling, and nothing is started.
        super.onNegative(dialog);
    }
}
