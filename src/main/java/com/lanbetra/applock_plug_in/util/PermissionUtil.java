package com.lanbetra.applock_plug_in.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permissions the lock needs: drawing over other apps (API 23+) and usage access (API 22+).
 */
public final class PermissionUtil {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || UsageAccessUtil.hasUsageAccess(context);
    }

    /**
     * The overlay-permission path for HTC devices: the app's details screen, where "draw over
     * other apps" is granted. The context may be the application context, hence NEW_TASK.
     */
    public static void requestOverlayPermission(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
