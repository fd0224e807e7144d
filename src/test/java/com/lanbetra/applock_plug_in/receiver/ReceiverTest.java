/*
 * Sends broadcasts through the Robolectric application and records which services the receivers
 * start. Boot and user-present both start PrivacyService unless the start_applock preference is
 * false. The pro result action makes ProUtils.isPro true. The toolbox on and off actions change
 * the lock state of the TOOLBOX_PACKAGES only once the toolbox itself has a lock row. broadcast()
 * clears the record of started services first, then idles the main looper so every receiver has
 * run before the list is read.
 */
package com.lanbetra.applock_plug_in.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.d.ProUtils;
import com.lanbetra.applock_plug_in.global.AppConstants;
import com.lanbetra.applock_plug_in.service.PrivacyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Broadcasts go through the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    private List<String> broadcast(String action) {
        // Clearing first means each call returns only the services started by its own broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            // Keeps class names, so two receivers starting the same service give two equal
            // entries.
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootAndUserPresentStartTheLockServiceWhileAppLockIsOn() {
        String service = PrivacyService.class.getName();
        // Both program receivers answer boot.
        assertEquals(List.of(service, service), broadcast(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(List.of(service), broadcast(Intent.ACTION_USER_PRESENT));

        // Until this flag is written, both broadcasts start the service, so an unset flag allows
        // the start.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("start_applock", false).commit();
        assertTrue(broadcast(Intent.ACTION_BOOT_COMPLETED).isEmpty());
        assertTrue(broadcast(Intent.ACTION_USER_PRESENT).isEmpty());
    }

    @Test
    public void proResultSetsIsPro() {
        // Starts out false after resetProcessState.
        assertFalse(ProUtils.isPro(app));
        broadcast("com.pro.provider.result");
        assertTrue(ProUtils.isPro(app));
    }

    @Test
    public void toolboxBroadcastsUnlockAndRelockItsCompanionsOnlyWhileTheToolboxIsLocked() {
        CacheManager cache = CacheManager.getInstance(app);
        String companion = AppConstants.TOOLBOX_PACKAGES[1];
        // Sent while the toolbox has no row, the off action leaves the companion unlocked.
        broadcast("action_applock_broadcast_off");
        assertFalse(cache.isLockedPackage(companion));

        AppInfo toolbox = new AppInfo();
        toolbox.packageName = "lanbetra.toolbox.full";
        cache.appDao.insertApp(toolbox);
        // With the toolbox row present, the off action locks every package in TOOLBOX_PACKAGES.
        broadcast("action_applock_broadcast_off");
        for (String pkg : AppConstants.TOOLBOX_PACKAGES) {
            assertTrue(pkg, cache.isLockedPackage(pkg));
        }
        // The off action leaves this static flag false, and the on action sets it true while
        // unlocking the companion again.
        assertFalse(KeepAliveReceiver.broadcastEnabled);
        broadcast("action_applock_broadcast_on");
        assertFalse(cache.isLockedPackage(companion));
        assertTrue(KeepAliveReceiver.broadcastEnabled);
    }
}
