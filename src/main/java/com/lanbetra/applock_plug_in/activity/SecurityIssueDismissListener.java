/*
 * Finishes SecurityissueActivity whenever its dialog is dismissed, however the dismissal happens.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.DialogInterface;

final class SecurityIssueDismissListener implements DialogInterface.OnDismissListener {
    final SecurityissueActivity activity;

    SecurityIssueDismissListener(SecurityissueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
