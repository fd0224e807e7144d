/*
 * Robolectric tests drive the number lock through its modes: setting a new password twice,
 * verifying a stored one, locking out after wrong attempts, and the delete key. They also cover
 * changing the password or style from SecurityissueActivity, verifying a locked app for the
 * monitor, forgot-password flows and losing a permission. setUp counts CacheManager listener calls
 * in loads; follow and open wait until that count rises, because MainActivity starts an app-list
 * load the assertions depend on. type presses keys through KEYS, dot reads which drawable a
 * password dot was created from, and lock seeds the lock database.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.e.AppLockDao;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The number lock screen (activity.MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class NumberLockTest {
    /**
     * Indexed by digit, so KEYS[c - '0'] is the key for character c.
     */
    private static final int[] KEYS = {R.id.digitalpass_text0, R.id.digitalpass_text1, R.id.digitalpass_text2,
            R.id.digitalpass_text3, R.id.digitalpass_text4, R.id.digitalpass_text5, R.id.digitalpass_text6,
            R.id.digitalpass_text7, R.id.digitalpass_text8, R.id.digitalpass_text9};
    private Application app;
    private SharedPreferences prefs;
    /**
     * Raised by the listener registered in setUp; the wait helpers compare it with a value read
     * before building the activity.
     */
    private int loads;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        TestApps.addLauncherApp(app, "com.android.mms", "Messages", true);
        TestApps.addLauncherApp(app, "com.alpha.game", "Alpha", false);
        TestApps.grantPermissions(app);
        CacheManager.getInstance(app).addListener(() -> loads++);
    }

    /** Opens the started activity, waiting for the app-list load the number lock starts. */
    private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        int before = loads;
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        // Only MainActivity starts the load, so other screens are returned without waiting.
        if (cls == MainActivity.class) {
            TestApps.idleUntil(() -> loads > before);
        }
        return c;
    }

    private ActivityController<MainActivity> fromSplash() {
        return follow(Robolectric.buildActivity(Splash.class).setup().get(), MainActivity.class);
    }

    private MainActivity open(Intent intent) {
        int before = loads;
        // setClass targets MainActivity while keeping the caller's extras.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        TestApps.idleUntil(() -> loads > before);
        return a;
    }

    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // A non-digit character indexes outside KEYS and throws.
            a.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int dot(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpens(Activity a, Class<?> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    private void lock(String pkg) {
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        new AppLockDao(app).insertApp(info);
        // Every test that locks an app sets is_has_db together with the inserted row.
        prefs.edit().putBoolean("is_has_db", true).commit();
    }

    @Test
    public void settingThePasswordTakesTheSameFourDigitsTwiceStampsTheLockedAppsAndOpensTheAppList() {
        lock("com.alpha.game");
        MainActivity a = fromSplash().get();
        assertEquals("Set a new password", text(a, R.id.text_password_title));
        type(a, "1234");
        assertEquals("Enter it again to confirm", text(a, R.id.text_password_title));
        type(a, "1234");

        // The password is stored as the plain digit string.
        assertEquals("1234", prefs.getString("password", ""));
        assertTrue(((AppInfo) new AppLockDao(app).queryAll().get(0)).lockTime > 0);
        // With Alpha locked, setting the password opens the app list; the next test locks only
        // Messages and gets AppClassifyFragmentActivity instead.
        assertOpens(a, AppListFragmentActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMismatchStartsOverAndWithNoRecommendedAppsTheClassifiedListOpens() {
        lock("com.android.mms");
        MainActivity a = fromSplash().get();
        type(a, "1234");
        type(a, "5678");
        // A mismatch resets to the first entry and stores nothing, so the empty default comes
        // back.
        assertEquals("The two entries do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("Set a new password", text(a, R.id.text_password_title));
        assertEquals("", prefs.getString("password", ""));

        type(a, "5678");
        type(a, "5678");
        assertEquals("5678", prefs.getString("password", ""));
        assertOpens(a, AppClassifyFragmentActivity.class);
    }

    @Test
    public void theRightPasswordUnlocksIntoTheAppList() {
        prefs.edit().putString("password", "1234").commit();
        MainActivity a = fromSplash().get();
        assertEquals("Enter your password", text(a, R.id.text_password_title));
        assertEquals("Forgot password?", text(a, R.id.text_forgetpassword));
        type(a, "1234");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppListFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Unlocking passes isHasPermission true; the default false makes the check need the extra
        // present.
        assertTrue(next.getBooleanExtra("isHasPermission", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndFiveOfThemLockTheKeypadFor30Seconds() {
        prefs.edit().putString("password", "1234").commit();
        MainActivity a = fromSplash().get();
        type(a, "0000");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The 100 ms idle lets the screen clear its dots after a wrong entry, leaving the fourth
        // dot grey.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.password_gry, dot(a, R.id.password_text4));

        // Sixteen zeros are four more wrong four-digit entries, five in all, which triggers the
        // lockout.
        type(a, "0000000000000000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        type(a, "1234");
        // During the lockout even the right password is refused, its dots stay grey and nothing is
        // started.
        assertEquals("Too many wrong attempts. Try again in 30 seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.password_gry, dot(a, R.id.password_text1));
        assertNull(shadowOf(a).getNextStartedActivity());

        // After 30 seconds of looper time the keypad accepts input again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        type(a, "1234");
        assertOpens(a, AppListFragmentActivity.class);
    }

    @Test
    public void theDeleteKeyRemovesTheLastDigitAndItsDot() {
        prefs.edit().putString("password", "1234").commit();
        MainActivity a = fromSplash().get();
        // "129" then delete leaves "12": the third dot turns grey and the second stays blue, so
        // "34" completes 1234.
        type(a, "129");
        a.findViewById(R.id.delete_text).performClick();
        assertEquals(R.drawable.password_gry, dot(a, R.id.password_text3));
        assertEquals(R.drawable.password_blue, dot(a, R.id.password_text2));
        type(a, "34");
        assertOpens(a, AppListFragmentActivity.class);
    }

    @Test
    public void changingThePasswordChecksTheOldOneThenTakesTheNewOneTwice() {
        prefs.edit().putString("password", "1234").commit();
        SecurityissueActivity settings = Robolectric.buildActivity(SecurityissueActivity.class).setup().get();
        settings.findViewById(R.id.changepassword_ll).performClick();
        MainActivity a = follow(settings, MainActivity.class).get();
        type(a, "1111");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The correct old password starts another MainActivity, this time in set-password mode.
        type(a, "1234");

        MainActivity reset = follow(a, MainActivity.class).get();
        assertEquals("Set a new password", text(reset, R.id.text_password_title));
        type(reset, "5678");
        type(reset, "5678");
        assertEquals("5678", prefs.getString("password", ""));
        assertEquals("Password saved", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void styleChangeVerifiesTheNumberBeforeThePatternAndSetsTheNumberAfterIt() {
        prefs.edit().putString("password", "1234").commit();
        SecurityissueActivity settings = Robolectric.buildActivity(SecurityissueActivity.class).setup().get();
        settings.findViewById(R.id.password_stytle_ll).performClick();
        MaterialDialog styles = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the pattern style; confirming sends the user to verify the number password
        // first.
        styles.setSelectedIndex(1);
        styles.getActionButton(DialogAction.POSITIVE).performClick();
        MainActivity out = follow(settings, MainActivity.class).get();
        assertEquals("Enter your password", text(out, R.id.text_password_title));
        type(out, "1234");
        Intent next = shadowOf(out).getNextStartedActivity();
        assertEquals(LockPatternSettingActivity.class.getName(), next.getComponent().getClassName());
        // The chosen position travels as the string "1", not an int.
        assertEquals("1", next.getStringExtra("password_stytle_position"));

        // Back from the pattern: LockPatternActivity sends this once the pattern is verified.
        prefs.edit().putString("password", "00;01;02;").putInt("password_stytle_position", 1).commit();
        // Both extras are strings, matching what the pattern screen sends back.
        MainActivity in = open(new Intent().putExtra("password_stytle_change_pattern", "password_stytle_change_pattern")
                .putExtra("password_stytle_position", "0"));
        type(in, "4321");
        type(in, "4321");
        assertEquals("4321", prefs.getString("password", ""));
        // Setting the new number password also resets the stored style position to 0.
        assertEquals(0, prefs.getInt("password_stytle_position", 1));
        assertTrue(in.isFinishing());
    }

    @Test
    public void verifyingALockedAppRecordsTheUnlockAndBackGoesHomeAndStopsTheApp() {
        prefs.edit().putString("password", "1234").commit();
        // The monitor is initialised before verification, which records the unlocked package.
        AppMonitor.getInstance().init(app);
        // The intent AppMonitor.launchVerification fills for the number lock.
        Intent verify = new Intent().putExtra("pkgName", "com.alpha.game").putExtra("apps_type", "lock_app");
        MainActivity a = open(verify);
        type(a, "1234");
        // A correct entry stores the package as last_unlock_app and closes the lock.
        assertEquals("com.alpha.game", prefs.getString("last_unlock_app", ""));
        assertTrue(a.isFinishing());

        MainActivity b = open(verify);
        b.onBackPressed();
        // Back goes to the home screen, and the shadow ActivityManager reports the locked app's
        // package as the one asked to stop.
        assertTrue(shadowOf(b).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("com.alpha.game",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(b.isFinishing());
    }

    @Test
    public void forgotPasswordWithoutASecurityAnswerConfirmsAReset() {
        prefs.edit().putString("password", "1234").commit();
        MainActivity a = fromSplash().get();
        a.findViewById(R.id.text_forgetpassword).performClick();
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No security question is set. Reset the password?", tip.getTitleView().getText().toString());
        tip.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the reset opens MainActivity with an "xiugai" extra whose value is the same
        // string.
        assertEquals("xiugai", follow(a, MainActivity.class).get().getIntent().getStringExtra("xiugai"));
        assertFalse(tip.isShowing());
    }

    @Test
    public void forgotPasswordWithAnAnswerAsksTheQuestionThenTakesANewPasswordTwice() {
        prefs.edit().putString("password", "1234").putString("quesion_ans", "0-blue").commit();
        MainActivity a = fromSplash().get();
        a.findViewById(R.id.text_forgetpassword).performClick();
        QuestionActivity question = follow(a, QuestionActivity.class).get();
        ((EditText) question.findViewById(R.id.edit_question)).setText("blue");
        // "blue" matches the stored answer, so the question screen opens MainActivity to take a
        // new password.
        question.findViewById(R.id.question_okbtn).performClick();

        MainActivity reset = follow(question, MainActivity.class).get();
        type(reset, "5678");
        type(reset, "5678");
        assertEquals("5678", prefs.getString("password", ""));
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(AppListFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The app list after a reset is started with FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void losingAPermissionWhileTheScreenIsOpenReturnsThroughSplash() {
        prefs.edit().putString("password", "1234").commit();
        ActivityController<MainActivity> c = fromSplash();
        // Overlay permission is revoked while the screen is showing; the resume check finishes it
        // and starts Splash.
        ShadowSettings.setCanDrawOverlays(false);
        c.pause().resume();
        assertTrue(c.get().isFinishing());
        Splash splash = follow(c.get(), Splash.class).get();
        // Splash, with the permission still missing, routes on to RecommendLockActivity.
        assertOpens(splash, RecommendLockActivity.class);
    }
}
