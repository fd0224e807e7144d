/*
 * Process-wide holder of one SharedPreferences file, opened with MODE_MULTI_PROCESS, that serves
 * string lookups.
 */
package com.lanbetra.applock_plug_in.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 已锁定列表SP类。
 */
public final class LockedAppStore {
    private static Object LOCK = new Object();
    private static LockedAppStore instance = null;

    private SharedPreferences prefs = null;

    @SuppressWarnings("deprecation")
    private LockedAppStore(Context context) {
        prefs = context.getSharedPreferences("locked_app_list_sp", Context.MODE_MULTI_PROCESS);
    }

    /**
     * A null context returns whatever instance exists, which may be null. Otherwise the instance
     * is created once under LOCK, and later contexts are ignored.
     */
    public static LockedAppStore getInstance(Context c) {
        if (c == null) {
            return instance;
        }

        synchronized (LOCK) {
            if (instance == null) {
                instance = new LockedAppStore(c);
            }
        }

        return instance;
    }

    /**
     * A null or empty key returns null, not defValue.
     */
    public String getString(String key, String defValue) {
        String value = null;

        if (!TextUtils.isEmpty(key)) {
            value = prefs.getString(key, defValue);
        }

        return value;
    }
}
