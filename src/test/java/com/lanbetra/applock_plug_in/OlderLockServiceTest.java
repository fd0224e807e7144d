/*
 * Drives AppStartListenerService from end to end. Its polling thread, myThread, reads the most
 * recently used package from UsageStatsManager into lastPackage. When that package is locked, the
 * service adds a floating digital or pattern lock window through WindowManager. The right password
 * removes the window and starts the service again with a "passApp" extra, which deliverStarts
 * passes back through onStartCommand as the host would. Relock timing comes from
 * "screenoff_outtime_position" and each app's stored exit time. The polling thread runs in real
 * time, so helpers wait for it and tearDown checks that it has stopped.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** AppStartListenerService puts up the older lock windows; the windows unlock. */
@RunWith(RobolectricTestRunner.class)
public class OlderLockServiceTest {
    private static final String LOCKED = "com.example.mail", OPEN = "com.example.clock";
    /**
     * Index d holds the key view for digit d; the type helper looks up KEYS[c - '0'].
     */
    private static final int[] KEYS = {R.id.digitalpass_text0, R.id.digitalpass_text1, R.id.digitalpass_text2,
            R.id.digitalpass_text3, R.id.digitalpass_text4, R.id.digitalpass_text5, R.id.digitalpass_text6,
            R.id.digitalpass_text7, R.id.digitalpass_text8, R.id.digitalpass_text9};
    private Application app;
    private SharedPreferences prefs;
    private ServiceController<AppStartListenerService> controller;
    private AppStartListenerService service;
    /**
     * Raised on every foreground call (first value 1), so the newest stats entry always has the
     * latest lastTimeUsed and wins.
     */
    private long lastUsed;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // "1234" is the digital password the lock windows check in every test that does not
        // replace it.
        prefs.edit().putString("password", "1234").putBoolean(LOCKED + "_locked", true).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            Thread.sleep(1100); // onStartCommand's delayed Reset() must run before the service stops
            controller.destroy();
            // The join is bounded at 3 s so that a thread that never stops fails the assertion
            // instead of hanging the run.
            service.myThread.join(3000);
            assertFalse(service.myThread.isAlive()); // the polling thread ends with the service
        }
    }

    private void start() {
        // Start id 1 is used here; later starts delivered by deliverStarts use id 2.
        controller = Robolectric.buildService(AppStartListenerService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    /** UsageStatsManager now reports pkg as the last used app; waits until the polling thread has seen it. */
    private void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Each call adds one more daily usage entry for pkg, with a lastTimeUsed above every
        // earlier one.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                .newBuilder().setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(++lastUsed).build());
        // Waits until the polling thread has recorded pkg, then delivers any service starts queued
        // meanwhile, such as a passApp restart after an unlock.
        TestApps.idleUntil(() -> pkg.equals(service.myThread.lastPackage));
        deliverStarts();
    }

    /** The host hands the service the starts the program sent it (passApp after an unlock). */
    private void deliverStarts() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Every start the code under test makes here must target the listener service itself.
            assertEquals(AppStartListenerService.class.getName(), i.getComponent().getClassName());
            service.onStartCommand(i, 0, 2);
        }
    }

    private View window() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Returns the first added window, or null when none is shown; the tests expect at most one
        // lock window at a time.
        return views.isEmpty() ? null : views.get(0);
    }

    private void type(String digits) {
        View w = window();
        for (char c : digits.toCharArray()) {
            // For example, '4' clicks digitalpass_text4.
            w.findViewById(KEYS[c - '0']).performClick();
        }
        // Key clicks may post work to the main thread, so the looper is idled before the caller
        // looks at the window.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the stored unlock time back, as if that much time had passed. */
    private void age(long ms) {
        String key = LOCKED + "-appexit_timeintevel";
        // A missing exit time reads as 0, so aging moves it below zero without failing.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - ms).commit();
    }

    @Test
    public void lockedForegroundAppGetsTheDigitalWindowAndThePasswordRemovesIt() {
        start();
        // Starting the service puts it in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        foreground(LOCKED);
        assertTrue(window() instanceof FloatWindowDigitalView);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) window().getLayoutParams()).type);
        type("1234");
        assertNull(window());
        // The unlock starts the service again, naming the app just unlocked in "passApp".
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(LOCKED, restart.getStringExtra("passApp"));
    }

    @Test
    public void unlockedForegroundAppRemovesTheWindow() {
        start();
        foreground(LOCKED);
        assertNotNull(window());
        foreground(OPEN);
        // The window is removed only after the thread sees OPEN and the main looper runs, so the
        // test waits for it.
        TestApps.idleUntil(() -> window() == null);
        assertNull(window());
        foreground(LOCKED);
        assertNotNull(window());
    }

    @Test
    public void uninstallerInTheForegroundOpensTheLockScreenOnce() throws InterruptedException {
        prefs.edit().putBoolean("com.android.packageinstaller_locked", true).commit();
        start();
        foreground("com.android.packageinstaller");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(1100); // two more polls of the watcher thread
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void intervalsOneAndTwoRelockOnlyAfterThirtySecondsOrTwoMinutes() {
        prefs.edit().putInt("screenoff_outtime_position", 1).commit();
        start();
        foreground(LOCKED);
        type("1234");
        foreground(OPEN);
        foreground(LOCKED);
        assertNull(window());
        age(31_000);
        foreground(OPEN);
        foreground(LOCKED);
        assertNotNull(window());

        prefs.edit().putInt("screenoff_outtime_position", 2).commit();
        type("1234");
        age(31_000);
        foreground(OPEN);
        foreground(LOCKED);
        assertNull(window());
        // Together with the earlier 31 s this makes 121 s, past the two-minute interval.
        age(90_000);
        foreground(OPEN);
        foreground(LOCKED);
        assertNotNull(window());
    }

    @Test
    public void intervalThreeLocksAfterTheScreenWentOffThroughTheAlarm() throws InterruptedException {
        prefs.edit().putInt("screenoff_outtime_position", 3).commit();
        start();
        foreground(LOCKED);
        assertNull(window());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The alarm is only scheduled after one second of main-looper time.
        idleFor(1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("screen_off_on", false));
        assertNotNull(shadowOf(app).peekNextStartedService());
        deliverStarts();
        Thread.sleep(20);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(window());
        type("1234");
        assertNull(window());
        assertFalse(prefs.getBoolean("screen_off_on", true));
    }

    @Test
    public void timeTickRestartsTheServiceOnlyWhenItIsNotRunning() {
        controller = Robolectric.buildService(AppStartListenerService.class).create();
        service = controller.get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppStartListenerService.class);
        shadowOf(am).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(am).setServices(Collections.emptyList());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppStartListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void binderReachesStartAndPause() throws Exception {
        controller = Robolectric.buildService(AppStartListenerService.class).create().bind();
        service = controller.get();
        service.sysVersion = 17; // start() and pause() act below API 18
        IBinder binder = service.onBind(new Intent(app, AppStartListenerService.class));
        // The first transaction code reaches start(), which shows the foreground notification; the
        // next one reaches pause(), which stops the foreground state.
        for (int code : new int[] {IBinder.FIRST_CALL_TRANSACTION, IBinder.FIRST_CALL_TRANSACTION + 1}) {
            Parcel data = Parcel.obtain(), reply = Parcel.obtain();
            // The interface token must match the binder's descriptor, or the transaction is
            // refused.
            data.writeInterfaceToken("com.lanbetra.applock_plug_in.BackgoundMediaPlayer");
            assertTrue(binder.transact(code, data, reply, 0));
            // Rethrows any exception the service wrote into the reply, so a failure inside start()
            // or pause() fails the test.
            reply.readException();
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                assertNotNull(shadowOf(service).getLastForegroundNotification());
            }
        }
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void fiveWrongPasswordsLockTheKeysForThirtySeconds() {
        start();
        foreground(LOCKED);
        for (int i = 0; i < 5; i++) {
            type("9999");
            assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        }
        type("1");
        assertEquals(app.getString(R.string.errorcount), ShadowToast.getTextOfLatestToast());
        idleFor(30_000);
        type("1234");
        assertNull(window());
    }

    @Test
    public void forgotPasswordOpensTheQuestionScreenInANewTask() {
        prefs.edit().putBoolean("boolean_forgetword", true).commit();
        start();
        foreground(LOCKED);
        window().findViewById(R.id.text_forgetpassword).performClick();
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        assertTrue((question.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(LOCKED, question.getStringExtra("name"));
        idleFor(1000);
        assertNull(window());
    }

    @Test
    public void backGoesHomeAndRemovesTheWindow() {
        start();
        foreground(LOCKED);
        window().findViewById(R.id.fanhui_text).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        idleFor(1000);
        assertNull(window());
    }

    private static void draw(View v, int... cells) {
        // cells are the pattern grid indexes passed to TestApps.touchPattern in the order they are
        // drawn.
        TestApps.touchPattern(v, true, cells);
    }

    @Test
    public void patternWindowRejectsWrongPatternsLocksAfterFiveAndUnlocksWithTheStoredOne() {
        prefs.edit().putInt("password_stytle_position", 1).putString("password", "00;10;20;21;").commit();
        start();
        foreground(LOCKED);
        assertTrue(window() instanceof FloatWindowPatternView);
        idleFor(100);
        View pattern = ((ViewGroup) window().findViewById(R.id.lockpatternview_ll)).getChildAt(0);
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(window());
        for (int i = 0; i < 4; i++) {
            // Each retry is drawn only after 600 ms of main-looper time.
            idleFor(600);
            draw(pattern, 0, 1, 2, 5);
        }
        idleFor(600);
        draw(pattern, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.errorcount), ShadowToast.getTextOfLatestToast());
        assertNotNull(window());
        idleFor(30_000);
        draw(pattern, 0, 3, 6, 7);
        assertNull(window());
        assertEquals(LOCKED, shadowOf(app).getNextStartedService().getStringExtra("passApp"));
    }
}
