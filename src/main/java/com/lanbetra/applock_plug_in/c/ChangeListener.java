/*
 * Callback for code that waits for CacheManager to publish freshly loaded app lists.
 */
package com.lanbetra.applock_plug_in.c;

public interface ChangeListener {
    void onAppsLoaded();
}
