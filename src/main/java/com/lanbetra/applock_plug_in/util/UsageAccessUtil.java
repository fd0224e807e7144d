package com.lanbetra.applock_plug_in.util;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Usage access (needed to read the foreground app from API 21). Callers check the API level.
 */
public final class UsageAccessUtil {

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
