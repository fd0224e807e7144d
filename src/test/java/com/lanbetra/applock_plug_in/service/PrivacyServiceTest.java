/*
 * Runs the real PrivacyService. setUp zeroes the DigitalPasswordView errorCount static, resets
 * process state, grants permissions, stores password 1234 and gives two packages lock rows through
 * the CacheManager singleton. The tests start the service from the Intent that Splash starts, or
 * directly, then add usage events with open(). They wait with idleUntil or a real sleep, because
 * polling runs on the service's Timer on the wall clock, not on the paused main looper. tearDown
 * destroys any service still running, so its polling does not go on into the next test.
 */
package com.lanbetra.applock_plug_in.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.view.DigitalPasswordView;
import com.lanbetra.applock_plug_in.view.OverlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

/** The service's own Timer polls the shadowed usage events; overlays land in the shadowed window manager. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceTest {
    private Application app;
    private ServiceController<PrivacyService> service;

    @Before
    public void setUp() throws Exception {
        Field errors = DigitalPasswordView.class.getDeclaredField("errorCount");
        errors.setAccessible(true);
        errors.setInt(null, 0);
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        TestApps.grantPermissions(app);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("password", "1234").commit();
        for (String pkg : new String[] {"com.zeta.notes", "com.alpha.game"}) {
            AppInfo info = new AppInfo();
            info.packageName = pkg;
            CacheManager.getInstance(app).appDao.insertApp(info);
        }
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void open(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Only records a resumed event. Nothing is polled until the service's Timer next runs.
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    /** The number lock overlay in the shadowed window manager, or null. */
    private View lock() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (v instanceof DigitalPasswordView) {
                return v;
            }
        }
        return null;
    }

    /** Lets the Timer run for a while on the wall clock. */
    private void pollFor(long ms) throws InterruptedException {
        // A real sleep is needed because the Timer thread runs on wall-clock time. The idle that
        // follows runs whatever the ticks posted to the main looper.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startedFromSplashOrItsAlarmItRunsInTheForegroundAndLocksApps() {
        Robolectric.buildActivity(Splash.class).setup();
        // The Intent that Splash's setup handed to startService, used as-is to build the service.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(PrivacyService.class, started).create().startCommand(0, 1);
        // The start command put the service in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm starts the service again, with an Intent whose action the
        // test expects to be "33".
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent polled = shadowOf(app).getNextStartedService();
        assertEquals("33", polled.getAction());
        // The alarm's Intent is delivered as a second start command, with start id 2.
        service.withIntent(polled).startCommand(0, 2);

        open("com.zeta.notes");
        TestApps.idleUntil(() -> lock() != null);
        assertNotNull(lock());
    }

    @Test
    public void screenOffClearsTheUnlockAndPausesScreenOnResumesAndStoppingEndsThePolling() throws Exception {
        // create alone starts the polling. No start command is sent in this test.
        service = Robolectric.buildService(PrivacyService.class).create();
        open("com.zeta.notes");
        TestApps.idleUntil(() -> lock() != null);
        View lock = lock();
        for (int id : new int[] {R.id.digitalpass_text1, R.id.digitalpass_text2, R.id.digitalpass_text3, R.id.digitalpass_text4}) {
            lock.findViewById(id).performClick();
        }
        // A right password removes the overlay at once, with no idling.
        assertNull(lock());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // After a second of real time, no lock is back, even though com.zeta.notes is still the
        // latest event and its unlock was cleared. This shows that polling is paused.
        pollFor(1000);
        assertNull(lock());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen on resumes polling. The unlock was cleared at screen off, so com.zeta.notes locks
        // again.
        TestApps.idleUntil(() -> lock() != null);
        assertNotNull(lock());
        // Taken down so that the final check sees only a newly shown lock.
        OverlayManager.dismissNumberLock(app);

        service.destroy();
        // Set to null so that tearDown does not destroy the service a second time.
        service = null;
        open("com.alpha.game");
        // com.alpha.game has a lock row, but after the service is destroyed no lock appears, so
        // polling has ended.
        pollFor(1000);
        assertNull(lock());
    }
}
