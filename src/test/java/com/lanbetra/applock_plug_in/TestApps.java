package com.lanbetra.applock_plug_in;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.appicon.loader.core.AppImageLoader;
import com.lanbetra.applock_plug_in.activity.LockPatternSettingActivity;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.d.LockedAppStore;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.view.DigitalPasswordView;
import com.lanbetra.applock_plug_in.view.OverlayManager;
import com.lanbetra.applock_plug_in.view.PatternPasswordView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowSettings;

import base.util.ui.track.BaseTrack;

import java.lang.reflect.Field;

/** Test helpers: launcher apps on the shadowed PackageManager, permissions, pattern drawing, and the process state reset. */
public final class TestApps {
    private TestApps() {
    }

    /** Adds a launcher app; system apps carry FLAG_SYSTEM. */
    public static void addLauncherApp(Context context, String pkg, CharSequence label, boolean system) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.activityInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.nonLocalizedLabel = label;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, info);
    }

    /** Grants what PermissionUtil checks: drawing over other apps and usage access. */
    public static void grantPermissions(Context context) {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Drags a finger through the cell centres of a laid-out pattern view (cell = row * 3 + column) with real
     * touch events, lifting it at the end when lift is set, then runs what the main looper has due.
     */
    public static void touchPattern(View v, boolean lift, int... cells) {
        long t = SystemClock.uptimeMillis();
        float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
        if (size <= 0) {
            throw new AssertionError("pattern view not laid out");
        }
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            float x = (v.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f);
            float y = (v.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            if (action != MotionEvent.ACTION_UP || lift) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts back the state the program keeps in static fields (singletons, overlay windows, error counters), as a
     * fresh process has it: Robolectric keeps statics from one test to the next.
     */
    public static void resetProcessState() {
        for (Class<?> cls : new Class<?>[] {CacheManager.class, AppMonitor.class, AdHelper.class, BaseTrack.class,
                AppImageLoader.class, LockedAppStore.class}) {
            clearStatic(cls, "instance");
        }
        for (String f : new String[] {"windowManager", "overlayParams", "numberLockView", "patternLockView",
                "overlayRoot", "toastText"}) {
            clearStatic(OverlayManager.class, f);
        }
        for (String f : new String[] {"digitalWindow", "patternWindow", "mWindowManager", "lockWindowParams"}) {
            clearStatic(LockWindowManager.class, f);
        }
        for (Class<?> cls : new Class<?>[] {com.lanbetra.applock_plug_in.activity.MainActivity.class,
                LockPatternSettingActivity.class, MainActivity.class, LockPatternActivity.class,
                FloatWindowDigitalView.class, FloatWindowPatternView.class, DigitalPasswordView.class}) {
            setStatic(cls, "errorCount", 0);
        }
        setStatic(com.lanbetra.applock_plug_in.activity.LockPatternActivity.class, "failedAttempts", 0);
        setStatic(PatternPasswordView.class, "failedAttempts", 0);
        setStatic(AppStartReceiver.class, "lastPkg", "");
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Clears a static field so the next getInstance builds a fresh singleton for this test's context. */
    public static void clearStatic(Class<?> cls, String field) {
        setStatic(cls, field, null);
    }

    private static void setStatic(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for background loads that post to the main looper, then runs what they posted. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
