/*
 * Dialog button callback for MainActivity: the positive button starts MainActivity again with the
 * "xiugai" extra and dismisses the owner's stored dialog, while the negative button only runs the
 * default handling.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;

final class RestartMainDialogCallback extends com.afollestad.materialdialogs.MaterialDialog.ButtonCallback {

    final MainActivity owner;

    RestartMainDialogCallback(MainActivity activity) {
        owner = activity;
    }

    @Override
    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
        super.onPositive(dialog);
        Intent intent = new Intent();
        intent.putExtra("xiugai", "xiugai");
        intent.setClass(owner, MainActivity.class);
        owner.startActivity(intent);
        owner.dialog.dismiss();
    }

    @Override
    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
        super.onNegative(dialog);
    }
}
