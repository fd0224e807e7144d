/*
 * Tests, under Robolectric, the broadcast path that puts up the lock screen. AppStartReceiver gets
 * a start broadcast naming a package, and KeepAliveReceiver reacts to the boot, user-present,
 * pro-result and toolbox on/off actions. BoostPlusService is checked as a manifest-declared
 * accessibility service. All tests share one SharedPreferences file named after the app's package,
 * where a true "<pkg>_locked" entry marks a locked app. setUp resets process state and the static
 * aio_applock flag, so no test sees what an earlier one left behind.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.lanbetra.applock_plug_in.d.ProUtils;
import com.lanbetra.applock_plug_in.global.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The older AppStartReceiver and KeepAliveReceiver, and BoostPlusService. */
@RunWith(RobolectricTestRunner.class)
public class OlderLockReceiversTest {
    /**
     * setUp marks LOCKED as locked; OPEN never gets a "_locked" entry, so the receivers treat it
     * as an unlocked app.
     */
    private static final String LOCKED = "com.example.mail", OPEN = "com.example.clock";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        // aio_applock is static and outlives a test, so it is cleared here as well as by the
        // process reset.
        KeepAliveReceiver.aio_applock = false;
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the receivers read the locked flag on their first
        // call.
        prefs.edit().putBoolean(LOCKED + "_locked", true).commit();
    }

    /**
     * Sends the start broadcast with the package in the "name" extra, then idles the main looper
     * so the receiver has run before the caller asserts.
     */
    private void appStart(String pkg) {
        app.sendBroadcast(new Intent(Meta.APP_START_RECEIVER).putExtra("name", pkg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root KeepAliveReceiver has no intent filter: the broadcast reaches it only when addressed to it. */
    private void keepAlive(String action) {
        // Calling onReceive directly runs the receiver synchronously, so the caller needs no
        // looper idle.
        new KeepAliveReceiver().onReceive(app, new Intent(action).setClass(app, KeepAliveReceiver.class));
    }

    /**
     * Drains the queue of started-service intents, so each call sees only the services started
     * since the previous call.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService pops one intent per call and returns null once the queue is empty,
        // which ends the loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void appStartOpensTheLockScreenForALockedAppAndStartsTheServiceForOthers() {
        appStart(LOCKED);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("lock_app", lock.getStringExtra("apps_type"));
        assertEquals(LOCKED, lock.getStringExtra("name"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        appStart(OPEN);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Collections.singletonList(AppStartListenerService.class.getName()), startedServices());
    }

    @Test
    public void appStartAtIntervalOneLocksOnlyThirtySecondsAfterTheAppWasLeft() {
        prefs.edit().putInt("screenoff_outtime_position", 1).commit();
        appStart(LOCKED);
        // Discards the lock screen from the first start, so the later assertions see only new
        // starts.
        shadowOf(app).clearNextStartedActivities();
        appStart(OPEN);
        appStart(LOCKED);
        assertNull(shadowOf(app).getNextStartedActivity());
        String key = LOCKED + "-appexit_timeintevel";
        // The stored time is reduced by 31,000 ms, so now minus stored time is at least 31 s.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - 31_000).commit(); // left 31 s ago
        appStart(LOCKED);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepAliveStartsTheServiceAtBootAndUserPresentOnlyWhileAppLockIsOn() {
        keepAlive(Intent.ACTION_BOOT_COMPLETED);
        keepAlive(Intent.ACTION_USER_PRESENT);
        String service = AppStartListenerService.class.getName();
        assertEquals(List.of(service, service), startedServices());
        prefs.edit().putBoolean("start_applock", false).commit();
        keepAlive(Intent.ACTION_BOOT_COMPLETED);
        keepAlive(Intent.ACTION_USER_PRESENT);
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void keepAliveProResultAndToolboxOnOff() {
        // The pro-result action alone is enough for ProUtils.isPro to report true.
        keepAlive("com.pro.provider.result");
        assertTrue(ProUtils.isPro(app));

        keepAlive("action_applock_broadcast_off");
        // Turning off before the toolbox flag exists leaves the first toolbox package with no
        // "_locked" entry at all.
        assertFalse(prefs.contains(AppConstants.TOOLBOX_PACKAGES[0] + "_locked")); // toolbox itself not locked
        prefs.edit().putBoolean("lanbetra.toolbox.full_locked", true).commit();
        // With "lanbetra.toolbox.full_locked" true, the on action sets aio_applock and writes
        // false for every toolbox package; the off action then writes true for each one.
        keepAlive("action_applock_broadcast_on");
        assertTrue(KeepAliveReceiver.aio_applock);
        for (String pkg : AppConstants.TOOLBOX_PACKAGES) {
            // The default of true here (and false below) is the opposite of the expected value, so
            // a missing entry fails the assertion.
            assertFalse(pkg, prefs.getBoolean(pkg + "_locked", true));
        }
        keepAlive("action_applock_broadcast_off");
        assertFalse(KeepAliveReceiver.aio_applock);
        for (String pkg : AppConstants.TOOLBOX_PACKAGES) {
            assertTrue(pkg, prefs.getBoolean(pkg + "_locked", false));
        }
    }

    @Test
    public void boostPlusServiceIsADeclaredAccessibilityServiceAndHandlesEvents() {
        // GET_META_DATA fills serviceInfo.metaData, which the accessibility configuration check
        // below reads.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(BoostPlusService.class.getName(), found.get(0).serviceInfo.name);
        // The system binds an accessibility service only when it is protected by
        // BIND_ACCESSIBILITY_SERVICE.
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, found.get(0).serviceInfo.permission);
        assertTrue(found.get(0).serviceInfo.metaData.containsKey(AccessibilityService.SERVICE_META_DATA));

        ServiceController<BoostPlusService> controller = Robolectric.buildService(BoostPlusService.class).create().bind();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(LOCKED, LOCKED + ".Main");
        // A single fake running task whose base activity belongs to LOCKED; on a window-state
        // event the service logs "Package-->" plus that package under its TAG.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        controller.get().onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        boolean checked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BoostPlusService.TAG)) {
            // OR-ing over every log line lets the match sit anywhere in the tag's log.
            checked |= item.msg.equals("Package-->" + LOCKED);
        }
        assertTrue(checked);
        // The enable and disable calls take effect through the main looper, so it is idled before
        // each check.
        BoostPlusService.enableEventHandle(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isHandleEvent());
        BoostPlusService.disableEventHandle(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isHandleEvent());
        // After destroy, enabling no longer reaches the destroyed instance, whose flag stays
        // false.
        controller.destroy();
        BoostPlusService.enableEventHandle(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isHandleEvent());
    }
}
