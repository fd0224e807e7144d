/*
 * Drives the Splash entry screen under Robolectric and checks which screen it forwards to and what
 * background work it sets up. Each test first clears static state, because Robolectric keeps
 * statics from one test to the next. It then builds Splash through launch and reads the intents
 * and alarms Splash left in Robolectric's queues. The tests cover the routing that depends on
 * permissions, routing on the stored lock style, the lock service with its repeating alarm, and
 * the case where app lock is switched off.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanbetra.applock_plug_in.activity.LockPatternActivity;
import com.lanbetra.applock_plug_in.activity.MainActivity;
import com.lanbetra.applock_plug_in.activity.RecommendLockActivity;
import com.lanbetra.applock_plug_in.service.PrivacyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent launch() {
        // setup takes the activity through create, start and resume. getNextStartedActivity
        // removes the intent from the queue, so each launch call reads only the activity that this
        // Splash started.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withThePermissionsMissingTheFirstRunScreenAsksForThem() {
        Intent next = launch();
        assertEquals(RecommendLockActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this assertion pass only when the extra is present and
        // explicitly false.
        assertFalse(next.getBooleanExtra("isHasPermission", true));
    }

    @Test
    public void withThePermissionsTheStoredStyleChoosesTheLockScreen() {
        TestApps.grantPermissions(app);
        // With no style stored, Splash goes to MainActivity. Storing position 1 below switches the
        // target.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        // commit writes synchronously, so the second launch reads the new value.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("password_stytle_position", 1).commit();
        assertEquals(LockPatternActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theLockServiceIsStartedAndItsPollingAlarmArmed() {
        // No permissions are granted here, so the service start and the alarm do not wait on them.
        launch();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PrivacyService.class.getName(), service.getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // 120000 ms is a two-minute repeat.
        assertEquals(120000L, alarm.getIntervalMs());
        // The alarm's PendingIntent keeps the intent it fires, and this checks its action string
        // and target.
        Intent polled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("33", polled.getAction());
        assertEquals(PrivacyService.class.getName(), polled.getComponent().getClassName());
    }

    @Test
    public void withAppLockOffNoServiceStartsAndNoAlarmIsLeft() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("start_applock", false).commit();
        launch();
        // Both queues must be empty: no service was started and no alarm was scheduled.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(null, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
