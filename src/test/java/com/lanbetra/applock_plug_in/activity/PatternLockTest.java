/*
 * Robolectric tests that drive the pattern lock screens from start to finish: setting a pattern,
 * switching between the number and pattern styles, unlocking from the splash screen, the lockout
 * after wrong attempts, changing the pattern, verifying a locked app and the forgotten-pattern
 * paths. Every test first seeds the package-named SharedPreferences with a style and a password.
 * It then opens activities through Robolectric, feeds them drawings or clicks, and follows the
 * chain of started intents from one screen to the next. Because next() consumes the
 * started-activity queue, each screen's follow-on intent can be read only once. Assertions check
 * toasts, stored preferences and whether each screen finished.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    /**
     * Cell indices handed to the drawing helper in order; SHORT has only three cells and is used
     * to hit the minimum-length toast, while PATTERN and OTHER have four cells each.
     */
    private static final int[] PATTERN = {0, 1, 2, 5}, OTHER = {0, 3, 6, 7}, SHORT = {0, 1, 2};
    /**
     * Stored form of PATTERN and OTHER: each cell n becomes the digits n/3 and n%3 followed by a
     * semicolon, so cell 5 of PATTERN becomes "12;" and cell 7 of OTHER becomes "21;".
     */
    private static final String PATTERN_CODE = "00;01;02;12;", OTHER_CODE = "00;10;20;21;";
    private Application app;
    /**
     * The app's package-named preferences file, which is where the assertions find the password
     * and style the screens write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        TestApps.grantPermissions(app);
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so the activity opened next already sees this style and
     * password; in these tests style 0 leads to the number lock (MainActivity) and style 1 to the
     * pattern lock.
     */
    private void store(int style, String password) {
        prefs.edit().putInt("password_stytle_position", style).putString("password", password).commit();
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs whatever it posted, so dialogs, toasts and started intents exist before the caller
     * asserts.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Removes and returns the next intent the activity started, or null when it started none, so
     * each intent can be taken only once.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Needs a non-null intent with an explicit component; a null from next() ends the test with an
     * exception here instead of an assertion failure.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Cells are drawn in the order given, and a test may draw on the same view many times.
     */
    private static void draw(View v, int... cells) {
        TestApps.touchPattern(v, true, cells);
    }

    /**
     * Only the most recent toast is compared, so a check must follow the action that raised it
     * before another toast appears.
     */
    private static void assertToast(Activity activity, int resId) {
        assertEquals(activity.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Either app list screen counts as the destination; the target class name doubles as the
     * failure message, and the lock screen must also be finishing.
     */
    private static void assertOpensAppList(Activity lock) {
        String target = screen(next(lock));
        assertTrue(target, target.equals(AppListFragmentActivity.class.getName())
                || target.equals(AppClassifyFragmentActivity.class.getName()));
        assertTrue(lock.isFinishing());
    }

    /**
     * Idling after the click lets handlers posted by the click run before the next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each character selects a button by resource name, so "1234" clicks digitalpass_text1 through
     * digitalpass_text4 in turn.
     */
    private static void typeDigits(MainActivity main, String digits) {
        for (char c : digits.toCharArray()) {
            click(main, main.getResources().getIdentifier("digitalpass_text" + c, "id", main.getPackageName()));
        }
    }

    /**
     * Opens a fresh settings screen, opens the style row's dialog, selects index which and
     * confirms; the returned intent is the verification screen that settings started, which the
     * caller opens next.
     */
    private static Intent chooseStyle(int which) {
        SecurityissueActivity settings = open(SecurityissueActivity.class, null);
        click(settings, R.id.password_stytle_ll);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(which);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return next(settings);
    }

    @Test
    public void settingAPatternTakesNextTheSameDrawingAgainAndConfirm() {
        // The current style is the number lock with code 1234; the extras are the ones carried
        // when switching away from the number lock to a pattern.
        store(0, "1234");
        Intent fromNumberLock = new Intent(app, LockPatternSettingActivity.class)
                .putExtra("password_stytle_change_digital", "password_stytle_change_digital")
                .putExtra("password_stytle_position", "1");
        LockPatternSettingActivity setting = open(LockPatternSettingActivity.class, fromNumberLock);
        TextView left = setting.findViewById(R.id.tv_bottom_left), right = setting.findViewById(R.id.tv_bottom_right);
        // A three-cell drawing is refused with the minimum-length toast.
        draw(setting.lockPatternView, SHORT);
        assertToast(setting, R.string.pass_four);
        draw(setting.lockPatternView, PATTERN);
        assertFalse(setting.lockPatternView.inputEnabled); // the first drawing stays until Next
        // Next accepts the first drawing and relabels the bottom buttons to Reset and Confirm for
        // the second drawing.
        click(setting, R.id.tv_bottom_right);
        assertEquals(setting.getString(R.string.reset), left.getText().toString());
        assertEquals(setting.getString(R.string.confirm), right.getText().toString());
        // A second drawing that differs from the first is refused with the not-equal toast.
        draw(setting.lockPatternView, OTHER);
        assertToast(setting, R.string.password_not_equal);
        click(setting, R.id.tv_bottom_left); // Reset starts over
        assertEquals(setting.getString(R.string.next), right.getText().toString());
        assertFalse(setting.isFinishing());

        // Drawing, Next, the same drawing, then Confirm stores the encoded pattern and switches
        // the stored style to 1.
        draw(setting.lockPatternView, PATTERN);
        click(setting, R.id.tv_bottom_right);
        draw(setting.lockPatternView, PATTERN);
        click(setting, R.id.tv_bottom_right);
        assertEquals(PATTERN_CODE, prefs.getString("password", ""));
        // The default of 0 means this passes only if 1 was actually written.
        assertEquals(1, prefs.getInt("password_stytle_position", 0));
        assertTrue(setting.isFinishing());

        // A fresh screen whose left button is pressed before any drawing simply closes.
        LockPatternSettingActivity cancelled = open(LockPatternSettingActivity.class, fromNumberLock);
        click(cancelled, R.id.tv_bottom_left);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void switchingTheStyleBothWaysEndsWithSplashOpeningTheMatchingLock() {
        store(0, "1234");
        // Starting from the number lock, choosing style 1 first asks for the current code on
        // MainActivity.
        Intent check = chooseStyle(1);
        assertEquals(MainActivity.class.getName(), screen(check));
        MainActivity number = open(MainActivity.class, check);
        typeDigits(number, "1234");
        // The correct code hands over to the pattern setting screen, which stores the pattern as
        // in the test above.
        LockPatternSettingActivity setting = open(LockPatternSettingActivity.class, next(number));
        draw(setting.lockPatternView, PATTERN);
        click(setting, R.id.tv_bottom_right);
        draw(setting.lockPatternView, PATTERN);
        click(setting, R.id.tv_bottom_right);
        assertEquals(PATTERN_CODE, prefs.getString("password", ""));
        // With style 1 stored, the splash screen routes to the pattern lock.
        assertEquals(LockPatternActivity.class.getName(), screen(next(open(Splash.class, null))));

        // Going back to style 0 first checks the current pattern on LockPatternActivity.
        check = chooseStyle(0);
        assertEquals(LockPatternActivity.class.getName(), screen(check));
        LockPatternActivity lock = open(LockPatternActivity.class, check);
        draw(lock.patternView, PATTERN);
        number = open(MainActivity.class, next(lock));
        // The new four-digit code is typed twice, 5678 then 5678, and only then stored as "5678"
        // with style 0; the default of 1 in the next check fails the test if the style was never
        // written.
        typeDigits(number, "56785678");
        assertEquals("5678", prefs.getString("password", ""));
        assertEquals(0, prefs.getInt("password_stytle_position", 1));
        assertEquals(MainActivity.class.getName(), screen(next(open(Splash.class, null))));
    }

    @Test
    public void theRightPatternFromSplashOpensTheAppListAndAWrongOneIsRefused() {
        store(1, PATTERN_CODE);
        LockPatternActivity lock = open(LockPatternActivity.class, next(open(Splash.class, null)));
        draw(lock.patternView, OTHER);
        assertToast(lock, R.string.password_error);
        // A wrong drawing starts no activity.
        assertNull(next(lock));
        draw(lock.patternView, PATTERN);
        assertOpensAppList(lock);
    }

    @Test
    public void fiveWrongPatternsBlockEvenTheRightOneFor30Seconds() {
        store(1, PATTERN_CODE);
        LockPatternActivity lock = open(LockPatternActivity.class, null);
        // Five wrong drawings set off the lockout; during it the correct pattern gets the same
        // error toast and opens nothing.
        for (int i = 0; i < 5; i++) {
            draw(lock.patternView, OTHER);
        }
        draw(lock.patternView, PATTERN);
        assertToast(lock, R.string.password_error);
        assertNull(next(lock));
        // Advances the main looper clock by 30 seconds, running tasks due in that time, after
        // which the same drawing is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        draw(lock.patternView, PATTERN);
        assertOpensAppList(lock);
    }

    @Test
    public void theFirstPatternIsDrawnTwiceThenSavedAndOpensTheAppList() {
        // An empty stored password makes the lock screen run first-time setup instead of
        // verifying.
        store(1, "");
        LockPatternActivity lock = open(LockPatternActivity.class, next(open(Splash.class, null)));
        draw(lock.patternView, SHORT);
        assertToast(lock, R.string.pass_four);
        draw(lock.patternView, PATTERN);
        draw(lock.patternView, OTHER);
        assertToast(lock, R.string.password_not_equal);
        // After a mismatch the next drawing starts over as a first drawing, so PATTERN is needed
        // twice more.
        draw(lock.patternView, PATTERN);
        draw(lock.patternView, PATTERN);
        assertEquals(PATTERN_CODE, prefs.getString("password", ""));
        assertOpensAppList(lock);

        // The password is emptied again, because the first part stored PATTERN_CODE; the setting
        // screen opened without extras saves after two equal drawings with no Next or Confirm
        // click.
        store(1, "");
        LockPatternSettingActivity setting = open(LockPatternSettingActivity.class, null);
        draw(setting.lockPatternView, PATTERN);
        draw(setting.lockPatternView, PATTERN);
        assertEquals(PATTERN_CODE, prefs.getString("password", ""));
        assertOpensAppList(setting);
    }

    @Test
    public void changePasswordChecksThePatternThenTakesTheNewOneTwice() {
        store(1, PATTERN_CODE);
        SecurityissueActivity settings = open(SecurityissueActivity.class, null);
        // With style 1 stored, the change-password row opens the pattern screen in checking mode.
        click(settings, R.id.changepassword_ll);
        LockPatternActivity check = open(LockPatternActivity.class, next(settings));
        draw(check.patternView, OTHER);
        assertToast(check, R.string.password_error);
        draw(check.patternView, PATTERN);
        // Only after the old pattern is right does a second pattern screen open, marked by the
        // xiugai extra, to take the new pattern.
        LockPatternActivity modify = open(LockPatternActivity.class, next(check));
        assertEquals("xiugai", modify.getIntent().getStringExtra("xiugai"));
        draw(modify.patternView, SHORT);
        assertToast(modify, R.string.pass_four);
        // OTHER drawn twice replaces the stored password with OTHER_CODE and closes the screen.
        draw(modify.patternView, OTHER);
        draw(modify.patternView, OTHER);
        assertEquals(OTHER_CODE, prefs.getString("password", ""));
        assertTrue(modify.isFinishing());
    }

    @Test
    public void aLockedAppIsVerifiedRecordedAsUnlockedAndLeft() {
        store(1, PATTERN_CODE);
        AppMonitor.getInstance().init(app);
        // The apps_type and pkgName extras put the screen in the mode that unlocks one package
        // instead of opening the app list.
        Intent verify = new Intent(app, LockPatternActivity.class)
                .putExtra("apps_type", "lock_app").putExtra("pkgName", "com.example.mail");
        LockPatternActivity lock = open(LockPatternActivity.class, verify);
        draw(lock.patternView, OTHER);
        assertFalse(lock.isFinishing());
        // Only the right drawing closes the screen and records the package name under
        // last_unlock_app.
        draw(lock.patternView, PATTERN);
        assertTrue(lock.isFinishing());
        assertEquals("com.example.mail", prefs.getString("last_unlock_app", ""));
    }

    @Test
    public void forgotPatternOffersTheResetTipOrTheSecurityQuestion() {
        store(1, PATTERN_CODE);
        LockPatternActivity lock = open(LockPatternActivity.class, null);
        // With no security answer stored, the forgot link shows a dialog whose positive button
        // leads to the pattern setting screen.
        click(lock, R.id.text_forgetpassword);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        LockPatternSettingActivity reset = open(LockPatternSettingActivity.class, next(lock));
        draw(reset.lockPatternView, PATTERN);
        // The mismatch discards the first drawing; two equal drawings of OTHER then replace the
        // stored pattern.
        draw(reset.lockPatternView, OTHER);
        assertToast(reset, R.string.password_not_equal);
        draw(reset.lockPatternView, OTHER);
        draw(reset.lockPatternView, OTHER);
        assertEquals(OTHER_CODE, prefs.getString("password", ""));
        assertTrue(reset.isFinishing());

        // Once an answer is stored, as question index, dash and answer, the forgot link opens the
        // security question instead of the dialog.
        prefs.edit().putString("quesion_ans", "0-blue").commit();
        lock = open(LockPatternActivity.class, null);
        click(lock, R.id.text_forgetpassword);
        QuestionActivity question = open(QuestionActivity.class, next(lock));
        question.questionEdit.setText("blue");
        // The matching answer opens a pattern screen that sets a new pattern from scratch; two
        // drawings store it and open the app list.
        click(question, R.id.question_okbtn);
        LockPatternActivity forgot = open(LockPatternActivity.class, next(question));
        draw(forgot.patternView, PATTERN);
        draw(forgot.patternView, PATTERN);
        assertEquals(PATTERN_CODE, prefs.getString("password", ""));
        assertOpensAppList(forgot);
    }
}
