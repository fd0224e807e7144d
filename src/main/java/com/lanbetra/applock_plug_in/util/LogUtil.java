/*
 * Sends debug-level messages to logcat under the "AppLock" tag or a given one; both overloads end
 * in the BuildConfig.DEBUG check, so release builds write nothing.
 */
package com.lanbetra.applock_plug_in.util;

import android.util.Log;

import com.lanbetra.applock_plug_in.BuildConfig;

/**
 * Debug logging, written only in debug builds.
 */
public final class LogUtil {
    private static final String TAG = "AppLock";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
