/*
 * Drives AppMonitor the way the service does, but one tick at a time. startMonitor clears the
 * CacheManager, AppMonitor and OverlayManager statics, stores a relock delay position and inits a
 * new monitor. open() adds a resumed usage event for a package and runs MonitorTask twice, idling
 * the main looper after each tick so the overlay work it posts takes effect. setUp stores password
 * 1234, zeroes the static errorCount so failed entries from earlier tests in the same JVM do not
 * carry over, and gives APP a lock row. overlays() and locked() read the shadow window manager.
 */
package com.lanbetra.applock_plug_in.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.view.DigitalPasswordView;
import com.lanbetra.applock_plug_in.view.OverlayManager;
import com.lanbetra.applock_plug_in.view.PatternPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** MonitorTask ticks over shadowed usage events; the lock overlay lands in the shadowed window manager. */
@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {
    private static final String APP = "com.zeta.notes";
    /**
     * Has no lock row, so bringing it forward moves APP out of the foreground without showing a
     * lock.
     */
    private static final String HOME = "com.home.launcher";
    /**
     * Has no lock row, yet a lock is shown for it.
     */
    private static final String INSTALLER = "com.google.android.packageinstaller";

    private Context context;
    private SharedPreferences prefs;
    private AppMonitor monitor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestApps.grantPermissions(context);
        prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // The password that typeRightPassword enters with keys 1 to 4.
        prefs.edit().putString("password", "1234").commit();
        Field errors = DigitalPasswordView.class.getDeclaredField("errorCount");
        errors.setAccessible(true);
        errors.setInt(null, 0);
        startMonitor(0);
        AppInfo info = new AppInfo();
        info.packageName = APP;
        CacheManager.getInstance(context).appDao.insertApp(info);
    }

    /** What PrivacyService does on create, minus the Timer: these tests run each tick themselves. */
    private void startMonitor(int relockPosition) {
        OverlayManager.dismissNumberLock(context);
        // Clearing these statics before getInstance means init runs on a new monitor with the
        // position written below, not on one left from setUp or an earlier pass of a loop.
        TestApps.clearStatic(CacheManager.class, "instance");
        TestApps.clearStatic(AppMonitor.class, "instance");
        for (String f : new String[] {"windowManager", "overlayParams", "numberLockView", "patternLockView"}) {
            TestApps.clearStatic(OverlayManager.class, f);
        }
        // The relock delay choice that eachRelockDelayHolds maps to how long APP may be left
        // before it locks again.
        prefs.edit().putInt("screenoff_outtime_position", relockPosition).commit();
        monitor = AppMonitor.getInstance();
        monitor.init(context);
    }

    /** The package comes to the foreground (MonitorTask reads the last ten seconds of wall time); two ticks run. */
    private void open(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped with wall-clock time one millisecond ago, the clock MonitorTask's
        // window is measured in.
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED);
        for (int i = 0; i < 2; i++) {
            new MonitorTask(monitor).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    private boolean locked() {
        List<View> views = overlays();
        // Only the most recently added window counts, so a lock that is under another window reads
        // as unlocked.
        return !views.isEmpty() && views.get(views.size() - 1) instanceof DigitalPasswordView;
    }

    private void typeRightPassword() {
        // Assumes the lock is the first window added.
        View lock = overlays().get(0);
        // Taps 1, 2, 3, 4, matching the password stored in setUp.
        for (int id : new int[] {R.id.digitalpass_text1, R.id.digitalpass_text2, R.id.digitalpass_text3, R.id.digitalpass_text4}) {
            lock.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLockedAppInTheForegroundIsLockedAndStaysOpenOnceUnlocked() {
        open(HOME);
        assertTrue(overlays().isEmpty());
        open(APP);
        assertTrue(locked());
        typeRightPassword();
        assertTrue(overlays().isEmpty());
        // Reopened with no time passed, which is within even the shortest delay, so APP stays
        // open.
        open(APP);
        assertFalse(locked());
    }

    @Test
    public void eachRelockDelayHolds() {
        // Back to the app 25 s, 100 s and 200 s after the unlock, then after a screen off.
        long[] backAfter = {25, 100, 200};
        for (int position = 0; position < 4; position++) {
            // Position 0 relocks by 25 s, position 1 after 25 s but by 100 s, position 2 after 100
            // s but by 200 s, and position 3 only after a screen off. The inner loop stops at the
            // first relock.
            startMonitor(position);
            open(APP);
            typeRightPassword();
            long unlockedAt = SystemClock.elapsedRealtime();
            int relockedAt = -1;
            for (int step = 0; step < 4 && relockedAt < 0; step++) {
                if (step < 3) {
                    open(HOME);
                    // Advances the clock so that the total time since the unlock equals
                    // backAfter[step], whatever the earlier steps used. For example, at step 1 the
                    // clock moves from about 25 s to 100 s.
                    ShadowLooper.idleMainLooper(unlockedAt + backAfter[step] * 1000 - SystemClock.elapsedRealtime(),
                            TimeUnit.MILLISECONDS);
                } else {
                    // The last step calls clearUnlockState, which stands for the screen going off,
                    // without first leaving for HOME.
                    monitor.clearUnlockState();
                }
                open(APP);
                if (locked()) {
                    relockedAt = step;
                }
            }
            // The expected relock step equals the position. The message names the position that
            // failed.
            assertEquals("relock position " + position, position, relockedAt);
        }
    }

    @Test
    public void screenOffWithinTheDelayCountsAsLeavingTheApp() {
        // Position 1 is shown above to leave APP open 25 s after leaving it.
        startMonitor(1);
        open(APP);
        typeRightPassword();
        // A minute in the app, the screen goes off for ten seconds, and the app comes back.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        monitor.clearUnlockState();
        // Only ten seconds pass between clearUnlockState and the return, which is under those 25
        // s. The minute already spent in the app does not count.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        open(APP);
        assertFalse(locked());
    }

    @Test
    public void theInstallerIsAlwaysGuardedAndLeavingItForTheToolboxDismissesTheLock() {
        open(INSTALLER);
        assertTrue(locked());
        // Moving to the toolbox package takes the installer's lock window down, and no lock is
        // shown for the toolbox.
        open("lanbetra.toolbox.full");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void ownPackageIsNeverLockedAndAFlaggedAppGetsTheStoredPatternStyle() {
        // The plug-in's own package and com.flagged both get "_locked" preference flags.
        // password_stytle_position 1 picks the pattern lock.
        prefs.edit().putBoolean(context.getPackageName() + "_locked", true)
                .putBoolean("com.flagged_locked", true).putInt("password_stytle_position", 1).commit();
        // Despite its flag, the own package shows no overlay.
        open(context.getPackageName());
        assertTrue(overlays().isEmpty());
        // com.flagged has no table row. The preference flag alone locks it, and the lock uses the
        // stored style.
        open("com.flagged");
        assertTrue(overlays().get(0) instanceof PatternPasswordView);
    }
}
