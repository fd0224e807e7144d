/*
 * Runs on the looper CacheManager passes in (the main looper in init and initLockAll) and turns
 * load-finished messages into listener callbacks.
 */
package com.lanbetra.applock_plug_in.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CacheHandler extends Handler {
    final CacheManager manager;

    public CacheHandler(CacheManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Sent at the end of loadApps: reloads the locked-package names from the database
            // before notifying, so listeners see both the new lists and fresh lock state.
            case 1:
                manager.lockedPackages.clear();
                manager.lockedPackages = manager.appDao.queryPackageNames();
                CacheManager.notifyListeners(manager, 1);
                return;

            case 2:
                CacheManager.notifyListeners(manager, 2);
                return;

            default:
                return;

        }
    }
}
