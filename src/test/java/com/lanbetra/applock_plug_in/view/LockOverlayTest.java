/*
 * lock() stores a style and password (style 0 gives the number lock and 1 the pattern lock), inits
 * AppMonitor and calls launchVerification for APP. It then idles the main looper and returns the
 * first window in the shadow window manager. The tests type digits through the key ids in KEYS or
 * draw patterns with synthesized touches. They check whether the window is still shown, the toast
 * text read by reflection, the activities started, and the preferences written on unlock. setUp
 * resets process state and stores relock position 1.
 */
package com.lanbetra.applock_plug_in.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.activity.QuestionActivity;
import com.lanbetra.applock_plug_in.activity.SecurityissueActivity;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;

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

/** The overlays as AppMonitor shows them for a locked app, used through their real keys and touches. */
@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {
    private static final String APP = "com.zeta.notes";
    /**
     * Indexed by digit, so type() accepts only the digits 0 to 4. A '5' would index past the end.
     */
    private static final int[] KEYS = {R.id.digitalpass_text0, R.id.digitalpass_text1, R.id.digitalpass_text2,
            R.id.digitalpass_text3, R.id.digitalpass_text4};

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        prefs.edit().putInt("screenoff_outtime_position", 1).commit();
    }

    /** What MonitorHandler does when the locked app comes to the foreground. */
    private View lock(int style, String password) {
        prefs.edit().putInt("password_stytle_position", style).putString("password", password).commit();
        AppMonitor.getInstance().init(app);
        AppMonitor.getInstance().launchVerification(new Intent(), app, APP);
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes no other window was added before the lock.
        return overlays().get(0);
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    private boolean shown(View overlay) {
        return overlays().contains(overlay);
    }

    /** The text of the toast window last shown; a main-looper post takes the window down 1.5 s later. */
    private String toast() throws ReflectiveOperationException {
        Field text = OverlayManager.class.getDeclaredField("toastText");
        text.setAccessible(true);
        // toastText is static, so the field is read with a null receiver. This fails if no toast
        // has been shown yet.
        return ((TextView) text.get(null)).getText().toString();
    }

    private void type(View lock, String digits) {
        for (char c : digits.toCharArray()) {
            lock.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Touches run through the overlay's window root down to the pattern view; cells are numbered 0..8. */
    private void draw(PatternPasswordView lock, int... cells) {
        LockPatternView grid = lock.patternView;
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // A cell is a third of the grid's shorter side, and the three-by-three block is centred in
        // the grid.
        float size = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs cells.length + 1 times: DOWN on the first cell, MOVE on each later cell, and UP
        // repeated on the last cell. For 0, 1, 2, 4 that is DOWN 0, MOVE 1, MOVE 2, MOVE 4, UP 4.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cells are numbered row by row: cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so it
            // is touched at 2.5 and 1.5 cell sizes past the block's corner.
            float x = at[0] + (grid.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f);
            float y = at[1] + (grid.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f);
            // All events share one time. They are dispatched from the window's root so that they
            // reach the grid through the normal view tree.
            lock.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberLockRightPasswordDismissesAndRecordsTheUnlock() {
        View lock = lock(0, "1234");
        assertTrue(lock instanceof DigitalPasswordView);
        type(lock, "1234");
        assertFalse(shown(lock));
        // A right entry records APP as the last unlocked app and sets its "-app_pass" flag.
        assertEquals(APP, prefs.getString("last_unlock_app", ""));
        assertTrue(prefs.getBoolean(APP + "-app_pass", false));
    }

    @Test
    public void numberLockWrongPasswordShakesAndClearsAndFiveLockTheKeypadFor30s() throws Exception {
        View lock = lock(0, "1234");
        for (int i = 0; i < 5; i++) {
            type(lock, "4321");
            // A shake animation on the password row marks each wrong entry.
            assertNotNull(lock.findViewById(R.id.password_ll).getAnimation());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        type(lock, "11"); // the second tap comes while the first toast is still up
        // After five failures, a tap shows the error-count message instead of entering a digit.
        assertEquals(app.getString(R.string.errorcount), toast());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Once 30 s have passed, the keypad takes the right password again.
        type(lock, "1234");
        assertFalse(shown(lock));
    }

    @Test
    public void numberLockForgotPasswordAndBack() {
        View lock = lock(0, "1234");
        // With no security answer stored, "forgot password" opens SecurityissueActivity with from
        // = 10 and takes the lock down.
        lock.findViewById(R.id.text_forgetpassword).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityissueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("from", 0));
        assertFalse(shown(lock));

        // Once an answer is stored, the same tap opens QuestionActivity for APP instead.
        prefs.edit().putString("quesion_ans", "Rex").commit();
        lock = lock(0, "1234");
        lock.findViewById(R.id.text_forgetpassword).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(APP, next.getStringExtra("pkgName"));
        assertTrue(next.getBooleanExtra("question_password_from_window", false));
        assertFalse(shown(lock));

        lock = lock(0, "1234");
        // Back goes to the home screen and sends APP to the background.
        lock.findViewById(R.id.titlebar_back_iv).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(APP, shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void patternLockRightPatternDismissesWrongOnesWarnAndFiveLockItFor30s() throws Exception {
        // The tests show that cells 0, 1, 2, 5 match this stored pattern and cells 0, 1, 2, 4 do
        // not.
        PatternPasswordView lock = (PatternPasswordView) lock(1, "00;01;02;12;");
        for (int i = 0; i < 5; i++) {
            draw(lock, 0, 1, 2, 4);
            assertEquals(app.getString(R.string.password_error), toast());
            // On a device the full-screen toast takes the touches until it goes 1.5 s later.
            new ToastDismissTask().run();
        }
        // The right pattern is refused while the 30 s block lasts.
        draw(lock, 0, 1, 2, 5);
        assertTrue(shown(lock));
        new ToastDismissTask().run();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // After 30 s, the same pattern unlocks and records APP as the last unlocked app.
        draw(lock, 0, 1, 2, 5);
        assertFalse(shown(lock));
        assertEquals(APP, prefs.getString("last_unlock_app", ""));
    }
}
