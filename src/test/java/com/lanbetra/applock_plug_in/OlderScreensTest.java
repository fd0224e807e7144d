/*
 * Hosts the older screens one at a time from explicit intents. Flows are followed by taking the
 * next intent an activity started and hosting it as the next screen. The flows cover setting and
 * checking the PIN in MainActivity and the pattern in LockPatternActivity, the settings rows, the
 * relock and password-style lists, and the security question screens. State passes between screens
 * only through intent extras and the package-named SharedPreferences ("password",
 * "password_stytle_position", "quesion_ans" and others). Helpers idle the main looper after setup
 * and list picks, so posted work runs before any assertion.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanbetra.applock_plug_in.util.PollingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.time.Duration;

/** The older lock, settings and question screens, each started by the host from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private static final int[] KEYS = {R.id.digitalpass_text0, R.id.digitalpass_text1, R.id.digitalpass_text2,
            R.id.digitalpass_text3, R.id.digitalpass_text4, R.id.digitalpass_text5, R.id.digitalpass_text6,
            R.id.digitalpass_text7, R.id.digitalpass_text8, R.id.digitalpass_text9};
    /**
     * Grid cell lists for two patterns; L_CODE is the string the pattern screen saves for L, and
     * for J it saves "00;10;20;21;".
     */
    private static final int[] L = {0, 1, 2, 5}, J = {0, 3, 6, 7};
    private static final String L_CODE = "00;01;02;12;";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        TestApps.resetProcessState();
    }

    private <T extends Activity> ActivityController<T> host(Class<T> cls, Intent intent) {
        // A null intent means the plain explicit intent for cls.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * extras come as key, value pairs; ("name", "com.example.mail") adds one extra, and an odd
     * count throws at extras[i + 1].
     */
    private <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return host(cls, intent).get();
    }

    /**
     * Pops the activity's next started intent, so successive calls walk through the starts in
     * order.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Activity a) {
        Intent intent = next(a);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // 'x' presses delete: "12x234" enters 1, 2, deletes the 2, then 2, 3, 4, giving 1234.
            a.findViewById(c == 'x' ? R.id.delete_text : KEYS[c - '0']).performClick();
        }
    }

    private static View patternView(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.lockpatternview_ll)).getChildAt(0);
    }

    private static void draw(Activity a, int... cells) {
        TestApps.touchPattern(patternView(a), true, cells);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.text_password_title);
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView pick(Activity a, int listId, int row) {
        ListView list = (ListView) a.findViewById(listId);
        // The row's own view is passed, with the row number as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void answer(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_question)).setText(text);
        a.findViewById(R.id.question_okbtn).performClick();
    }

    @Test
    public void numberLockSetsThePinTwiceAsksTheQuestionThenUnlocksIntoTheList() {
        MainActivity first = start(MainActivity.class);
        assertEquals(str(R.string.first_put_password), title(first));
        type(first, "1234");
        assertEquals(str(R.string.second_put_password), title(first));
        type(first, "1234");
        assertEquals("1234", prefs.getString("password", ""));
        assertEquals(QuestionActivity.class.getName(), target(first));

        MainActivity lock = start(MainActivity.class);
        assertEquals(str(R.string.put_password), title(lock));
        type(lock, "12x234");
        assertEquals(BFragment.class.getName(), target(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void numberLockRefusesAMismatchAndLocksTheKeysAfterFiveWrongPins() {
        MainActivity first = start(MainActivity.class);
        type(first, "12345678");
        assertEquals(str(R.string.password_not_equal), toast());
        assertEquals(str(R.string.first_put_password), title(first));
        assertEquals("", prefs.getString("password", ""));

        prefs.edit().putString("password", "1234").commit();
        MainActivity lock = start(MainActivity.class);
        type(lock, "00000000000000000000");
        assertEquals(str(R.string.password_error), toast());
        type(lock, "1234");
        assertEquals(str(R.string.errorcount), toast());
        assertNull(next(lock));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        type(lock, "1234");
        assertEquals(BFragment.class.getName(), target(lock));
    }

    @Test
    public void numberLockModesFromExtras() {
        prefs.edit().putString("password", "1234").putInt("screenoff_outtime_position", 1).commit();
        MainActivity locked = start(MainActivity.class, "apps_type", "lock_app", "name", "com.example.mail");
        type(locked, "1234");
        assertEquals("com.example.mail", shadowOf(app).getNextStartedService().getStringExtra("passApp"));
        assertTrue(prefs.getBoolean("com.example.mail-app_pass", false));
        assertTrue(locked.isFinishing());
        MainActivity left = start(MainActivity.class, "apps_type", "lock_app", "name", "com.example.mail");
        left.onBackPressed();
        assertTrue(next(left).hasCategory(Intent.CATEGORY_HOME));

        MainActivity change = start(MainActivity.class, "type_change", "changepassword");
        type(change, "4321");
        assertEquals(str(R.string.password_error), toast());
        type(change, "1234");
        MainActivity set = host(MainActivity.class, next(change)).get();
        type(set, "55555555");
        assertEquals("5555", prefs.getString("password", ""));
        assertEquals(str(R.string.change_success), toast());
    }

    @Test
    public void patternLockSetsThePatternTwiceThenUnlocksIntoTheList() {
        LockPatternActivity first = start(LockPatternActivity.class);
        assertEquals(str(R.string.first_put_password), title(first));
        draw(first, L);
        assertEquals(str(R.string.second_put_password), title(first));
        draw(first, L);
        assertEquals(L_CODE, prefs.getString("password", ""));
        assertEquals(1, prefs.getInt("password_stytle_position", 0));
        assertEquals(QuestionActivity.class.getName(), target(first));
        assertTrue(first.isFinishing());

        LockPatternActivity lock = start(LockPatternActivity.class);
        assertEquals(str(R.string.put_password), title(lock));
        draw(lock, L);
        assertEquals(BFragment.class.getName(), target(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternLockRefusesShortAndMismatchedPatternsAndLocksAfterFiveWrongOnes() {
        LockPatternActivity first = start(LockPatternActivity.class);
        draw(first, 0, 1, 2);
        assertEquals(str(R.string.pass_four), toast());
        assertEquals(str(R.string.first_put_password), title(first));
        draw(first, L);
        draw(first, J);
        assertEquals(str(R.string.password_not_equal), toast());
        assertEquals("", prefs.getString("password", ""));

        prefs.edit().putString("password", L_CODE).commit();
        LockPatternActivity lock = start(LockPatternActivity.class);
        for (int i = 0; i < 5; i++) {
            draw(lock, J);
        }
        assertEquals(str(R.string.password_error), toast());
        draw(lock, L);
        assertEquals(str(R.string.errorcount), toast());
        assertNull(next(lock));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        draw(lock, L);
        assertEquals(BFragment.class.getName(), target(lock));
    }

    @Test
    public void invisiblePatternHidesThePathOnlyWhenAPatternIsChecked() {
        prefs.edit().putString("password", L_CODE).putBoolean("pattern_invisible", true).commit();
        LockPatternActivity lock = start(LockPatternActivity.class);
        draw(lock, J);
        Canvas hidden = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        patternView(lock).draw(hidden);
        assertEquals(0, shadowOf(hidden).getLinePaintHistoryCount());

        LockPatternActivity set = start(LockPatternActivity.class, "xiugai", "xiugai");
        draw(set, J);
        Canvas shown = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        patternView(set).draw(shown);
        assertTrue(shadowOf(shown).getLinePaintHistoryCount() > 0);
    }

    @Test
    public void patternLockModesFromExtras() {
        prefs.edit().putString("password", L_CODE).putInt("password_stytle_position", 1).commit();
        LockPatternActivity locked = start(LockPatternActivity.class, "apps_type", "lock_app", "name", "com.example.mail");
        draw(locked, L);
        assertEquals("com.example.mail", shadowOf(app).getNextStartedService().getStringExtra("passApp"));
        assertTrue(locked.isFinishing());

        LockPatternActivity change = start(LockPatternActivity.class, "type_change", "changepassword");
        draw(change, L);
        LockPatternActivity set = host(LockPatternActivity.class, next(change)).get();
        draw(set, 0, 1, 2);
        assertEquals(str(R.string.pass_four), toast());
        draw(set, J);
        draw(set, J);
        assertEquals("00;10;20;21;", prefs.getString("password", ""));

        LockPatternActivity style = start(LockPatternActivity.class, "password_stytle_change", "password_stytle_change",
                "password_stytle_position", "0");
        draw(style, J);
        MainActivity pin = host(MainActivity.class, next(style)).get();
        type(pin, "24682468");
        assertEquals("2468", prefs.getString("password", ""));
        assertEquals(0, prefs.getInt("password_stytle_position", -1));
    }

    @Test
    public void appLockSwitchStopsAndStartsTheServiceAndItsPolling() {
        SecurityissueActivity settings = start(SecurityissueActivity.class);
        PollingUtils.startPollingService(app, 120, AppStartListenerService.class, "33");
        settings.findViewById(R.id.start_applock_ll).performClick();
        assertFalse(prefs.getBoolean("start_applock", true));
        assertEquals(AppStartListenerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertFalse(settings.findViewById(R.id.screenoff_teral_ll).isClickable());

        settings.findViewById(R.id.start_applock_ll).performClick();
        assertTrue(prefs.getBoolean("start_applock", false));
        assertEquals(AppStartListenerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(settings.findViewById(R.id.screenoff_teral_ll).isClickable());
    }

    @Test
    public void uninstallProtectionSwitchUndoesTheLockTheLockScreensSet() {
        start(MainActivity.class);
        assertTrue(prefs.getBoolean("com.android.packageinstaller_locked", false));
        SecurityissueActivity settings = start(SecurityissueActivity.class);
        settings.findViewById(R.id.start_protection_ll).performClick();
        assertFalse(prefs.getBoolean("app_protection", true));
        start(MainActivity.class);
        assertFalse(prefs.getBoolean("com.android.packageinstaller_locked", true));
        settings.findViewById(R.id.start_protection_ll).performClick();
        assertTrue(prefs.getBoolean("com.android.packageinstaller_locked", false));
    }

    @Test
    public void relockIntervalIsPickedInItsListAndShownBackInSettings() {
        ActivityController<SecurityissueActivity> settings = host(SecurityissueActivity.class, null);
        settings.get().findViewById(R.id.screenoff_teral_ll).performClick();
        ScreenOff_OutTime delays = host(ScreenOff_OutTime.class, next(settings.get())).get();
        ListView list = pick(delays, R.id.listview_question, 2);
        assertEquals(2, prefs.getInt("screenoff_outtime_position", -1));
        ImageView mark = (ImageView) list.getChildAt(2).findViewById(R.id.question_single_image);
        assertEquals(R.drawable.selectoption, shadowOf(mark.getDrawable()).getCreatedFromResId());
        delays.findViewById(R.id.dialog_cancel_btn).performClick();
        assertTrue(delays.isFinishing());
        settings.pause().resume();
        assertEquals(app.getResources().getStringArray(R.array.screenoff_lock_array)[2],
                text(settings.get(), R.id.screen_off_text));
    }

    @Test
    public void passwordStyleIsPickedForAResultThenVerifiedAndSetByTheLockScreens() {
        prefs.edit().putString("password", "1234").commit();
        ActivityController<SecurityissueActivity> settings = host(SecurityissueActivity.class, null);
        assertFalse(settings.get().findViewById(R.id.pattern_noline_ll).isClickable());
        settings.get().findViewById(R.id.password_stytle_ll).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(0, forResult.requestCode);
        // Drains the same start from the plain started-activity queue, so later next() calls on
        // settings see only new starts.
        next(settings.get());

        PasswordStytleActivity styles = host(PasswordStytleActivity.class, forResult.intent).get();
        pick(styles, R.id.listview_pass_stytle, 0);
        assertFalse(styles.isFinishing());
        pick(styles, R.id.listview_pass_stytle, 1);
        assertTrue(styles.isFinishing());
        MainActivity verify = host(MainActivity.class, next(styles)).get();
        type(verify, "1234");
        LockPatternActivity pattern = host(LockPatternActivity.class, next(verify)).get();
        draw(pattern, L);
        draw(pattern, L);
        assertEquals(L_CODE, prefs.getString("password", ""));
        assertEquals(1, prefs.getInt("password_stytle_position", 0));

        shadowOf(settings.get()).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        settings.pause().resume();
        assertEquals(app.getResources().getStringArray(R.array.pass_sytle_array)[1],
                text(settings.get(), R.id.pass_stytle_text));
        settings.get().findViewById(R.id.pattern_noline_ll).performClick();
        assertTrue(prefs.getBoolean("pattern_invisible", false));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndNonProUsersSeeTheBanner() {
        SecurityissueActivity settings = start(SecurityissueActivity.class);
        assertTrue(((ViewGroup) settings.findViewById(R.id.adlayout_fl)).getChildAt(0) instanceof AdView);
        settings.findViewById(R.id.changepassword_ll).performClick();
        assertEquals("changepassword", next(settings).getStringExtra("type_change"));
        prefs.edit().putInt("password_stytle_position", 1).commit();
        settings.findViewById(R.id.changepassword_ll).performClick();
        assertEquals(LockPatternActivity.class.getName(), target(settings));
        settings.findViewById(R.id.securityissue_ll).performClick();
        assertEquals("changequestion", next(settings).getStringExtra("changequestion"));
        settings.findViewById(R.id.review_ll).performClick();
        assertEquals(str(R.string.review_url), next(settings).getDataString());
        settings.findViewById(R.id.linear_setting_title).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void bannerMovedToTheNextScreenLetsTheFirstOneGo() {
        // The first settings screen is fully destroyed and only weakly held; once a second one is
        // built, up to three GC passes must clear it.
        WeakReference<Activity> first = new WeakReference<>(
                host(SecurityissueActivity.class, null).pause().stop().destroy().get());
        start(SecurityissueActivity.class);
        for (int i = 0; i < 3 && first.get() != null; i++) {
            System.gc();
        }
        assertNull(first.get());
    }

    @Test
    public void questionIsSetThenTheForgotPathLeadsToANewPin() {
        prefs.edit().putString("password", "1234").commit();
        QuestionActivity set = start(QuestionActivity.class);
        assertEquals(str(R.string.setting_question), text(set, R.id.question_title_text));
        answer(set, "");
        assertEquals(str(R.string.answer_not_null), toast());
        answer(set, "rex");
        assertEquals("0-rex", prefs.getString("quesion_ans", ""));
        assertEquals(BFragment.class.getName(), target(set));
        MainActivity lock = start(MainActivity.class);
        assertEquals(str(R.string.forget_password), text(lock, R.id.text_forgetpassword));
        lock.findViewById(R.id.text_forgetpassword).performClick();
        QuestionActivity verify = host(QuestionActivity.class, next(lock)).get();
        assertFalse(verify.findViewById(R.id.text_question).isClickable());
        answer(verify, "cat");
        assertEquals(str(R.string.question_error), toast());
        assertEquals("", text(verify, R.id.edit_question));
        answer(verify, "rex");

        MainActivity reset = host(MainActivity.class, next(verify)).get();
        type(reset, "55555555");
        assertEquals("5555", prefs.getString("password", ""));
        Intent list = next(reset);
        assertEquals(BFragment.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void questionChangeChecksTheOldAnswerThenSavesTheNewQuestionAndAnswer() {
        prefs.edit().putString("quesion_ans", "0-rex").putBoolean("boolean_forgetword", true).commit();
        QuestionActivity check = start(QuestionActivity.class, "changequestion", "changequestion");
        answer(check, "cat");
        assertEquals(str(R.string.question_error), toast());
        answer(check, "rex");
        assertTrue(prefs.getBoolean("ischange", false));

        QuestionActivity change = host(QuestionActivity.class, next(check)).get();
        change.findViewById(R.id.text_question).performClick();
        QuestionList list = host(QuestionList.class, next(change)).get();
        pick(list, R.id.listview_question, 2);
        assertEquals(2, prefs.getInt("question_position", 0));
        list.findViewById(R.id.dialog_cancel_btn).performClick();

        QuestionActivity save = host(QuestionActivity.class, next(list)).get();
        assertEquals(app.getResources().getStringArray(R.array.question_array)[2], text(save, R.id.text_question));
        answer(save, "paris");
        assertEquals("2-paris", prefs.getString("quesion_ans", ""));
        assertFalse(prefs.getBoolean("ischange", true));
    }

    @Test
    public void questionBackUndoesAnUnsavedPickAndDropsAPinThatHasNoAnswer() {
        prefs.edit().putInt("question_position", 1).putString("password", "1234").commit();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        QuestionList list = start(QuestionList.class);
        pick(list, R.id.listview_question, 3);
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, prefs.getInt("question_position", 0));
        QuestionActivity set = host(QuestionActivity.class, next(list)).get();
        QuestionList change = start(QuestionList.class, "changequestion", "changequestion");
        change.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("changequestion", next(change).getStringExtra("changequestion"));
        set.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("", prefs.getString("password", "x"));
        assertTrue(set.isFinishing());
    }
}
