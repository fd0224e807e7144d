/*
 * Handles boot, user-present, pro-result and applock on/off broadcasts. Boot and user-present
 * start PrivacyService when start_applock is not false. The pro result sets isPro in the default
 * preferences. The on/off actions set the static broadcastEnabled flag and call setAllAppsLocked
 * to lock or unlock the toolbox packages. Lock state is kept both in CacheManager's appDao and in
 * per-package _locked flags in the package-named preferences.
 */
package com.lanbetra.applock_plug_in.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.global.AppConstants;
import com.lanbetra.applock_plug_in.service.PrivacyService;

public class KeepAliveReceiver extends BroadcastReceiver {


    /**
     * Static flag shared across receiver instances; it starts as false whenever the process
     * starts.
     */
    public static boolean broadcastEnabled = false;

    /**
     * 当imoblife.toolbox.full被锁定时，设置AppConstants.TOOLBOX_PACKAGES中各应用的锁定状态
     *
     * @param context
     * @param lock    锁定状态
     */
    public static void setAllAppsLocked(Context context, boolean lock) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        CacheManager cache = CacheManager.getInstance(context.getApplicationContext());
        // The toolbox counts as locked if either the cache reports it or its preference flag is
        // set; if neither holds, no package is touched.
        boolean toolboxLocked = cache.isLockedPackage("lanbetra.toolbox.full");
        if (!toolboxLocked) {
            toolboxLocked = prefs.getBoolean("lanbetra.toolbox.full_locked", false);
        }

        if (toolboxLocked) {
            int size = AppConstants.TOOLBOX_PACKAGES.length;
            for (int i = 0; i < size; i++) {
                // Locking inserts a row stamped with the current time into appDao but writes no
                // preference; unlocking deletes the row and stores false under the package's
                // _locked key.
                if (lock) {
                    AppInfo info = new AppInfo();
                    info.appType = 1;
                    info.lockTime = System.currentTimeMillis();
                    info.packageName = AppConstants.TOOLBOX_PACKAGES[i];
                    cache.appDao.insertApp(info);
                } else {
                    cache.appDao.deleteByPackage(AppConstants.TOOLBOX_PACKAGES[i]);
                    prefs.edit().putBoolean(AppConstants.TOOLBOX_PACKAGES[i] + "_locked", lock)
                            .commit();
                }
            }
        }
    }

    /**
     * 接收开机广播和用户解锁广播，确保applock服务已启动；并处理Pro结果及applock开关广播。
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        String action = intent.getAction();
        if (action.equals("com.pro.provider.result")) {
            // isPro goes to the default shared preferences, a different file from the
            // package-named one read in the other branches.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isPro", true).commit();
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (prefs.getBoolean("start_applock", true)) {
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(context, PrivacyService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            if (prefs.getBoolean("start_applock", true)) {
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(context, PrivacyService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } else if (action.equals("action_applock_broadcast_on")) {
            // The on action unlocks the toolbox packages and the off action locks them.
            broadcastEnabled = true;
            setAllAppsLocked(context, false);
        } else if (action.equals("action_applock_broadcast_off")) {
            broadcastEnabled = false;
            setAllAppsLocked(context, true);
        }
    }
}
