/*
 * Robolectric tests of SecurityissueActivity's rows and of the ad banner shared by several
 * screens. Each test opens the settings screen through a kept ActivityController. It then clicks a
 * row or picks an item in that row's single-choice dialog. Checks cover the started intent, values
 * in the package-named SharedPreferences, the shown text, and AppMonitor fields read by
 * reflection. setUp initializes the AppMonitor singleton before any screen opens, and the relock
 * tests read its relockDelay afterwards. The banner test follows one AdView instance as it moves
 * between the two app lists and the settings screen.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.service.PrivacyService;
import com.lanbetra.applock_plug_in.util.PollingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The settings screen (opened by the app lists' settings button) and the banner. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * The package-named preferences file that the settings rows read and write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The monitor as the running PrivacyService sets it up.
        AppMonitor.getInstance().init(app);
    }

    /**
     * Returns the controller rather than the activity so a test can later pause, resume or destroy
     * it; idling after setup lets dialogs shown at creation appear.
     */
    private ActivityController<SecurityissueActivity> settings(Intent intent) {
        ActivityController<SecurityissueActivity> c = Robolectric.buildActivity(SecurityissueActivity.class, intent).setup();
        idle();
        return c;
    }

    private SecurityissueActivity open() {
        // An explicit intent with no extras, unlike the from extra used in the reset-tip test, so
        // no tip dialog opens.
        return settings(new Intent(app, SecurityissueActivity.class)).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row's single-choice dialog, picks an item and confirms. */
    private static void pick(Activity a, int rowId, int which) {
        // Idling after the row click lets the dialog appear, and idling after the confirm lets the
        // row's handler finish.
        a.findViewById(rowId).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(which);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Item i of a string array resource, which the screen's labels are expected to match.
     */
    private static String array(Activity a, int id, int i) {
        return a.getResources().getStringArray(id)[i];
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, and throws
     * NoSuchFieldException for a missing name; setAccessible allows private fields to be read.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void changePasswordOpensTheLockScreenOfTheStoredStyle() {
        // No style is stored, so the default sends change password to the number lock with the
        // type_change extra.
        SecurityissueActivity a = open();
        a.findViewById(R.id.changepassword_ll).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changepassword", next.getStringExtra("type_change"));

        // The style is read again on each click, so storing 1 without reopening switches the
        // target to the pattern lock.
        prefs.edit().putInt("password_stytle_position", 1).commit();
        a.findViewById(R.id.changepassword_ll).performClick();
        assertEquals(LockPatternActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherStyleIsVerifiedFirstAndTheInvisibleRowFollowsOnReturn() {
        SecurityissueActivity a = open();
        // With the default style the invisible-pattern row is not clickable.
        View invisibleRow = a.findViewById(R.id.pattern_noline_ll);
        assertFalse(invisibleRow.isClickable());

        pick(a, R.id.password_stytle_ll, 0);
        assertNull("the stored style picked again starts nothing", shadowOf(a).getNextStartedActivity());

        // Picking style 1 asks for the current code first, as a for-result request with request
        // code 0 and the target position passed as a string.
        pick(a, R.id.password_stytle_ll, 1);
        ShadowActivity.IntentForResult verify = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, verify.requestCode);
        assertEquals(MainActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals("password_stytle_change", verify.intent.getStringExtra("password_stytle_change"));
        assertEquals("1", verify.intent.getStringExtra("password_stytle_position"));

        // The verifying screen stores the new style, then comes back.
        prefs.edit().putInt("password_stytle_position", 1).commit();
        // Delivering RESULT_OK for that request makes the screen read the style again, so the row
        // becomes clickable.
        shadowOf(a).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertTrue(invisibleRow.isClickable());

        // Now that style 1 is stored, picking 0 verifies through the pattern lock instead.
        pick(a, R.id.password_stytle_ll, 0);
        assertEquals(LockPatternActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void invisiblePatternIsSwitchedOnAndOffForThePatternStyle() {
        prefs.edit().putInt("password_stytle_position", 1).commit();
        SecurityissueActivity a = open();
        View row = a.findViewById(R.id.pattern_noline_ll);
        assertTrue(row.isClickable());
        // Each click toggles pattern_invisible; the default of true in the last check means false
        // must have been written.
        row.performClick();
        assertTrue(prefs.getBoolean("pattern_invisible", false));
        row.performClick();
        assertFalse(prefs.getBoolean("pattern_invisible", true));
    }

    @Test
    public void securityQuestionRowOpensTheQuestionToChange() {
        SecurityissueActivity a = open();
        a.findViewById(R.id.securityissue_ll).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changequestion", next.getStringExtra("changequestion"));
    }

    @Test
    public void relockDelayIsStoredShownAndReloadedIntoTheMonitor() throws Exception {
        SecurityissueActivity a = open();
        // Item 1 stores position 1, shows item 1 of screenoff_lock_array and reloads relockDelay
        // as 30000 ms; the Long literal matters because assertEquals compares it with the boxed
        // field value using equals.
        pick(a, R.id.screenoff_teral_ll, 1);
        assertEquals(1, prefs.getInt("screenoff_outtime_position", 0));
        assertEquals(array(a, R.array.screenoff_lock_array, 1), text(a, R.id.screen_off_text));
        assertEquals(30000L, field(AppMonitor.getInstance(), "relockDelay"));
    }

    @Test
    public void delayAtScreenOffMarksTheLockedSystemAppsOrElseTheStoredLists() throws Exception {
        // A system-type AppInfo (appType 1) is put in the cache's database for the screen-off
        // choice to find.
        AppInfo system = new AppInfo();
        system.packageName = "com.sys";
        system.appType = 1;
        CacheManager.getInstance(app).appDao.insertApp(system);
        SecurityissueActivity a = open();
        // Item 3 sets relockDelay to Long.MAX_VALUE and writes a screen_off_on flag per package,
        // here for com.sys but not for the package installer.
        pick(a, R.id.screenoff_teral_ll, 3);
        assertEquals(Long.MAX_VALUE, field(AppMonitor.getInstance(), "relockDelay"));
        assertTrue(prefs.getBoolean("screen_off_oncom.sys", false));
        assertFalse(prefs.contains("screen_off_oncom.android.packageinstaller"));

        CacheManager.getInstance(app).appDao.deleteByPackage("com.sys");
        // With no system app left in the database, the comma-separated locked lists are used
        // instead, and the package installer is marked too.
        app.getSharedPreferences("locked_app_list_sp", 0).edit()
                .putString("locked_user_app_list", "com.u1,com.u2").putString("locked_system_app_list", "com.s1").commit();
        pick(a, R.id.screenoff_teral_ll, 3);
        for (String pkg : new String[]{"com.u1", "com.u2", "com.s1", "com.android.packageinstaller"}) {
            assertTrue(pkg, prefs.getBoolean("screen_off_on" + pkg, false));
        }
    }

    @Test
    public void appLockOffStopsTheServiceAndItsAlarmAndOnStartsItAgain() {
        // Splash arms the service's polling alarm this way.
        PollingUtils.startPollingService(app, 120, PrivacyService.class, "33");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SecurityissueActivity a = open();
        View delayRow = a.findViewById(R.id.screenoff_teral_ll);

        // Turning the lock off stores false, stops PrivacyService, cancels the armed alarm so none
        // stays scheduled, and makes the delay row unclickable.
        a.findViewById(R.id.start_applock_ll).performClick();
        assertFalse(prefs.getBoolean("start_applock", true));
        assertEquals(PrivacyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(delayRow.isClickable());

        // Turning it back on stores true and starts the service again; the default of false means
        // true must have been written.
        a.findViewById(R.id.start_applock_ll).performClick();
        assertTrue(prefs.getBoolean("start_applock", false));
        assertEquals(PrivacyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(delayRow.isClickable());
    }

    @Test
    public void reviewOpensTheStorePage() {
        SecurityissueActivity a = open();
        // The review row opens the review_url string with ACTION_VIEW.
        a.findViewById(R.id.review_ll).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(a.getString(R.string.review_url), next.getDataString());
    }

    @Test
    public void shownValuesFollowTheStoredPreferencesOnEveryResume() {
        ActivityController<SecurityissueActivity> c = settings(new Intent(app, SecurityissueActivity.class));
        // The preferences change after the screen first opened, so pause and resume alone must
        // refresh both labels.
        prefs.edit().putInt("screenoff_outtime_position", 2).putInt("password_stytle_position", 1).commit();
        c.pause().resume();
        SecurityissueActivity a = c.get();
        assertEquals(array(a, R.array.screenoff_lock_array, 2), text(a, R.id.screen_off_text));
        assertEquals(array(a, R.array.pass_sytle_array, 1), text(a, R.id.pass_stytle_text));
        // The older version's uninstall-protection row has no setting here.
        assertEquals(View.GONE, a.findViewById(R.id.start_protection_ll).getVisibility());
    }

    @Test
    public void resetTipFromTheLockWindowsOpensTheMatchingResetScreen() {
        // A from extra of 10 shows a tip dialog at creation; confirming it opens the number lock
        // with the xiugai extra and finishes settings.
        ActivityController<SecurityissueActivity> c = settings(new Intent(app, SecurityissueActivity.class).putExtra("from", 10));
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        tip.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xiugai", next.getStringExtra("xiugai"));
        assertTrue(c.get().isFinishing());
        // The first screen is destroyed before a second settings screen is built.
        c.destroy();

        // A from extra of 11 makes the same tip lead to the pattern setting screen instead.
        SecurityissueActivity a = settings(new Intent(app, SecurityissueActivity.class).putExtra("from", 11)).get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LockPatternSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proUsersSeeNoBanner() {
        // isPro is read from the default SharedPreferences, not the package-named file the other
        // tests use; with it set, the ad container stays empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPro", true).commit();
        SecurityissueActivity a = open();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.adlayout_fl)).getChildCount());
    }

    @Test
    public void theBannerShowsOnBothAppListsAndMovesWithTheUser() {
        TestApps.grantPermissions(app);
        Activity classify = Robolectric.buildActivity(AppClassifyFragmentActivity.class).setup().get();
        // Runs main-looper tasks posted with delays of up to 1200 ms, after which the classify
        // screen holds an AdView.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        ViewGroup classifyAd = (ViewGroup) classify.findViewById(R.id.adlayout_fl);
        View banner = classifyAd.getChildAt(0);
        assertTrue(banner instanceof AdView);

        Activity list = Robolectric.buildActivity(AppListFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // assertSame shows the list reuses the very AdView from the classify screen, whose
        // container is then hidden.
        assertSame(banner, ((ViewGroup) list.findViewById(R.id.adlayout_fl)).getChildAt(0));
        assertEquals(View.GONE, classifyAd.getVisibility());

        list.findViewById(R.id.titlebar_setting_ll).performClick();
        Intent toSettings = shadowOf(list).getNextStartedActivity();
        assertEquals(SecurityissueActivity.class.getName(), toSettings.getComponent().getClassName());
        // Settings opened from the list's settings button takes over the same banner and shows its
        // container.
        ViewGroup settingsAd = (ViewGroup) settings(toSettings).get().findViewById(R.id.adlayout_fl);
        assertSame(banner, settingsAd.getChildAt(0));
        assertEquals(View.VISIBLE, settingsAd.getVisibility());
    }
}
