package com.lanbetra.applock_plug_in.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; the caller calls show().
 */
public final class Toaster {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
