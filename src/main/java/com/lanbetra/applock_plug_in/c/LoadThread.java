/*
 * Background thread that runs one CacheManager.loadApps pass, then clears the manager's loading
 * flag so startLoad can run again.
 */
package com.lanbetra.applock_plug_in.c;

final class LoadThread extends Thread {
    final CacheManager manager;
    final boolean forceLock;

    LoadThread(CacheManager manager, boolean lockAll) {
        this.manager = manager;
        forceLock = lockAll;
    }

    @Override
    public void run() {
        CacheManager.loadApps(manager, forceLock);
        CacheManager.resetLoading(manager);
    }
}
