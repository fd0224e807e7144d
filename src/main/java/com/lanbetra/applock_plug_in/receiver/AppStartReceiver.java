/*
 * Starts PrivacyService on any broadcast it receives unless the start_applock flag in the
 * package-named preferences is false; a missing flag counts as true.
 */
package com.lanbetra.applock_plug_in.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanbetra.applock_plug_in.service.PrivacyService;

/**
 * 收到广播时，如已开启applock则启动服务
 */
public class AppStartReceiver extends BroadcastReceiver {

    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (prefs.getBoolean("start_applock", true)) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, PrivacyService.class);
            // From Android O a background app must use startForegroundService, which requires the
            // service to call startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
