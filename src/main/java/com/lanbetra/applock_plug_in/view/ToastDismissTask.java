/*
 * Removes the message window and clears overlayRoot, so the next showToast inflates a fresh view;
 * failed removals are only logged.
 */
package com.lanbetra.applock_plug_in.view;

import java.util.TimerTask;

final class ToastDismissTask extends TimerTask {
    @Override
    public final void run() {
        try {
            if (OverlayManager.overlayRoot != null) {
                OverlayManager.getWindowManager(OverlayManager.context).removeView(OverlayManager.overlayRoot);
                OverlayManager.overlayRoot = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
