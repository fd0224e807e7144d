package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

final class RestartMainDialogCallback extends com.afollestad.materialdialogs.l {

    final MainActivity owner;

    RestartMainDialogCallback(MainActivity activity) {
        owner = activity;
    }

    /**
     * Starts a new MainActivity carrying the extra xiugai, then dismisses owner.dialog. The dialog
     * field must already be assigned, since it is used after the start call.
     */
    @Override
    public void a(com.afollestad.materialdialogs.f dialog) {
        super.a(dialog);
        Intent intent = new Intent();
        intent.putExtra("xiugai", "xiugai");
        intent.setClass(owner, MainActivity.class);
        owner.startActivity(intent);
        owner.dialog.dismiss();
    }

    @Override
    public void b(com.afollestad.materialdialogs.f dialog) {
        super.b(dialog);
    }
}
