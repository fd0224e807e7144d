/*
 * Robolectric tests follow the first run from Splash while the lock's permissions are missing.
 * RecommendLockActivity must list the apps, pre-check the recommended ones, and on its bottom
 * button ask first for the overlay permission, then usage access. Once both are held, it saves the
 * chosen apps and opens the lock screen that matches the stored style. openFromSplash follows
 * Splash's started intent and waits for the list's adapter, and row lays the list out at a fixed
 * size and finds the holder showing a label. locked reads the saved package names through a new
 * AppLockDao.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.e.AppLockDao;
import com.lanbetra.applock_plug_in.global.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

/** The first run, from Splash with the lock's permissions missing. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        TestApps.addLauncherApp(app, "com.android.mms", "Messages", true);
        // In the first test Gmail is the second pre-checked app, and it is saved as locked without
        // the flag Messages gets.
        TestApps.addLauncherApp(app, "com.google.android.gm", "Gmail", false);
        TestApps.addLauncherApp(app, "com.alpha.game", "Alpha", false);
        TestApps.addLauncherApp(app, "lanbetra.toolbox.full", "Toolbox", false);
        // Neither of the lock's permissions is held yet.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies usage-stats access; overlay permission is only granted later by the
        // test itself.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private ActivityController<RecommendLockActivity> openFromSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Splash must route to the recommend screen when permissions are missing.
        assertEquals(RecommendLockActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RecommendLockActivity> c = Robolectric.buildActivity(RecommendLockActivity.class, next).setup();
        TestApps.idleUntil(() -> list(c.get()).getAdapter() != null);
        return c;
    }

    private static RecyclerView list(RecommendLockActivity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view_app);
    }

    /** The row of an app, found by its label as the user sees it. */
    private static RecommendViewHolder row(RecommendLockActivity a, String label) {
        RecyclerView rv = list(a);
        // Measuring and laying out at 1080x5000 attaches every row as a child; rows below the
        // laid-out height would not be found.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            // Header holders are not RecommendViewHolder and are skipped, and labels must match
            // exactly.
            if (h instanceof RecommendViewHolder && label.equals(((RecommendViewHolder) h).appNameText.getText().toString())) {
                return (RecommendViewHolder) h;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List locked() {
        // A fresh DAO reads what the activity saved; the raw List holds package-name strings
        // checked with contains.
        return new AppLockDao(app).queryPackageNames();
    }

    @Test
    public void firstRunListsAppsAsksForBothPermissionsThenSavesTheChoiceAndOpensTheNumberLock() {
        // Set to true in advance so the later false proves that saving with Messages unchecked
        // clears its flag.
        prefs.edit().putBoolean("com.android.mms_locked", true).commit();
        ActivityController<RecommendLockActivity> c = openFromSplash();
        RecommendLockActivity a = c.get();
        // Both special packages are recommended and pre-checked; the others are listed unchecked.
        assertEquals("2 apps are recommended for locking", text(a, R.id.tip_desc_tv));
        assertEquals("Protect 2 apps", text(a, R.id.bottom_tv));
        assertTrue(row(a, "Messages").checkBox.isChecked());
        assertFalse(row(a, "Alpha").checkBox.isChecked());

        row(a, "Alpha").checkBoxLayout.performClick();
        row(a, "Messages").checkBoxLayout.performClick();
        assertTrue(row(a, "Alpha").checkBox.isChecked());
        assertFalse(row(a, "Messages").checkBox.isChecked());
        // Checking Alpha and unchecking Messages leaves two selected, so the button text is
        // unchanged.
        assertEquals("Protect 2 apps", text(a, R.id.bottom_tv));

        // First the overlay permission ...
        a.findViewById(R.id.bottom_rl).performClick();
        Intent overlay = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        // Asking for a permission leaves the screen open for the return.
        assertFalse(a.isFinishing());

        // ... then usage access, with the tip laid over the settings screen and removed on return.
        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.bottom_rl).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // A non-null parent means the tip view is attached as a window over the settings screen.
        assertNotNull(a.tipsWindowView.getParent());
        TestApps.grantPermissions(app);
        c.pause().resume();
        // Idling 500 ms after resume lets the delayed removal of the tip run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(a.tipsWindowView.getParent());

        // Both held: the choice is saved and the number lock opens.
        a.findViewById(R.id.bottom_rl).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so the intent must carry false explicitly.
        assertFalse(next.getBooleanExtra("isHasPermission", true));
        assertTrue(a.isFinishing());
        List locked = locked();
        assertTrue(locked.contains("com.alpha.game"));
        assertTrue(locked.contains("com.google.android.gm"));
        assertFalse(locked.contains("com.android.mms"));
        assertFalse(prefs.getBoolean("com.android.mms_locked", true));
        for (Object o : new AppLockDao(app).queryAll()) {
            // Every saved row must have its lock time stamped.
            assertTrue(((AppInfo) o).lockTime > 0);
        }
        // The lock screen that follows asks for the first password.
        MainActivity lock = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With no password stored, the number lock opens in set-password mode.
        assertEquals("Set a new password", text(lock, R.id.text_password_title));
    }

    @Test
    public void withThePatternStyleTheChoiceIsSavedTooAndTheToolboxCarriesItsCompanions() {
        // Style position 1 with a stored pattern makes saving open LockPatternActivity instead of
        // the number lock.
        prefs.edit().putInt("password_stytle_position", 1).putString("password", "00;01;02;12;").commit();
        RecommendLockActivity a = openFromSplash().get();
        // Granting both permissions before the click means one press of the bottom button saves
        // directly.
        TestApps.grantPermissions(app);
        row(a, "Toolbox").checkBoxLayout.performClick();
        a.findViewById(R.id.bottom_rl).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), next.getComponent().getClassName());
        List locked = locked();
        // Messages stays pre-checked in this run, so it is saved along with Toolbox and its
        // companions.
        assertTrue(locked.contains("com.android.mms"));
        assertTrue(locked.contains("lanbetra.toolbox.full"));
        for (String companion : AppConstants.TOOLBOX_PACKAGES) {
            assertTrue(companion, locked.contains(companion));
        }
        // Alpha was never checked, so it must not be saved.
        assertFalse(locked.contains("com.alpha.game"));
        // With a pattern stored, the lock screen asks for it.
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, next).setup().get();
        assertEquals("Enter your password", text(lock, R.id.text_password_title));
    }
}
