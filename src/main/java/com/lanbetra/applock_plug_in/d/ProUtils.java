/*
 * Reads the isPro flag from the default SharedPreferences; the result is false when the flag is
 * absent.
 */
package com.lanbetra.applock_plug_in.d;

import android.content.Context;
import android.preference.PreferenceManager;

public final class ProUtils {
    public static boolean isPro(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isPro", false);
    }
}
