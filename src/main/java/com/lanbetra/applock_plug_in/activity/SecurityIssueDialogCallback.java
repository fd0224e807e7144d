package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.l;

/**
 * The positive action opens MainActivity for request code 10 and LockPatternSettingActivity for
 * any other code. Both get the "xiugai" extra.
 */
final class SecurityIssueDialogCallback extends l {
    final SecurityissueActivity activity;
    final int requestCode;

    SecurityIssueDialogCallback(SecurityissueActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void a(f dialog) {
        super.a(dialog);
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
    public final void b(f dialog) {
        super.b(dialog);
    }
}
