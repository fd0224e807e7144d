/*
 * Robolectric tests of QuestionActivity. Each test seeds the package-named SharedPreferences, then
 * opens the question screen with either the intent another screen started or a hand-built intent.
 * It picks a question in the dialog and submits answers. The answer is kept in one string made of
 * the question index, a dash and the answer text, so picking item 2 and answering blue stores
 * "2-blue". Assertions check the stored strings and flags, toasts, result codes and the follow-on
 * intent. In the overlay case they also check the window manager's list of DigitalPasswordView
 * lock views.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.view.DigitalPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** The security question (first setup, forgotten password, change, from a lock window). */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {
    private Application app;
    /**
     * The package-named preferences file the question screen writes quesion_ans and its flags to.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Idling after setup lets work the screen posted during creation finish before the test reads
     * it.
     */
    private static QuestionActivity open(Intent intent) {
        QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return q;
    }

    /** Picks a question in the dialog the question text opens. */
    private static void chooseQuestion(QuestionActivity q, int which) {
        // The question text's click opens the dialog; idling lets it show before it is fetched as
        // the latest dialog.
        q.findViewById(R.id.text_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // performItemClick selects the row at index which; the positive button confirms it, and
        // the final idle runs the resulting updates.
        shadowOf(dialog.getListView()).performItemClick(which);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(QuestionActivity q, String text) {
        ((EditText) q.findViewById(R.id.edit_question)).setText(text);
        q.findViewById(R.id.question_okbtn).performClick();
    }

    /** The lock overlays among the windows (activity windows are listed there too). */
    private static List<View> views(WindowManager wm) {
        // Counting only DigitalPasswordView instances lets a test see a lock overlay being removed
        // and added again.
        List<View> locks = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof DigitalPasswordView) {
                locks.add(v);
            }
        }
        return locks;
    }

    /** The settings screen's security-question row. */
    private Intent fromSettings() {
        // Initializes the monitor, opens settings, clicks its question row and returns the started
        // intent; the settings activity itself is not kept.
        AppMonitor.getInstance().init(app);
        Activity settings = Robolectric.buildActivity(SecurityissueActivity.class).setup().get();
        settings.findViewById(R.id.securityissue_ll).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String next(Activity a) {
        // Consumes the next started intent and throws if none was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstSetupStoresTheChosenQuestionAndAnswer() {
        TestApps.grantPermissions(app);
        Activity list = Robolectric.buildActivity(AppClassifyFragmentActivity.class).setup().get();
        list.findViewById(R.id.lock_setting_tv).performClick();
        // The list starts the question screen for a result, so its intent comes from the
        // for-result queue.
        QuestionActivity q = open(shadowOf(list).getNextStartedActivityForResult().intent);
        chooseQuestion(q, 2);

        // An empty answer is refused with a toast, nothing is stored and the screen stays open.
        answer(q, "");
        assertEquals(q.getString(R.string.answer_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("quesion_ans", ""));
        assertFalse(q.isFinishing());

        answer(q, "blue");
        // Item 2 plus "blue" is stored as "2-blue" and the forgot flag is set; the screen returns
        // RESULT_OK to the list and also starts the classify list.
        assertEquals("2-blue", prefs.getString("quesion_ans", ""));
        assertTrue(prefs.getBoolean("boolean_forgetword", false));
        assertEquals(AppClassifyFragmentActivity.class.getName(), next(q));
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        assertTrue(q.isFinishing());
    }

    @Test
    public void forgotPasswordAnswerIsVerifiedBeforeTheResetOpens() {
        // Answer cat for question 1, with the pattern style stored; the extra marks the
        // forgotten-password path.
        prefs.edit().putString("quesion_ans", "1-cat").putInt("question_position", 1)
                .putInt("password_stytle_position", 1).commit();
        // As the pattern lock screen's "forgot password" sends it.
        QuestionActivity q = open(new Intent(app, QuestionActivity.class)
                .putExtra("question_password", "question_password"));

        // A wrong answer shows the error toast and clears the field for another try.
        answer(q, "dog");
        assertEquals(q.getString(R.string.question_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) q.findViewById(R.id.edit_question)).getText().toString());
        assertFalse(q.isFinishing());

        // With style 1 stored, the right answer starts the pattern lock in forgot mode and sets
        // result code 1000 before finishing.
        answer(q, "cat");
        Intent reset = shadowOf(q).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("forgetpassword", reset.getStringExtra("type_forget"));
        assertEquals(1000, shadowOf(q).getResultCode());
        assertTrue(q.isFinishing());
    }

    @Test
    public void changingTheQuestionVerifiesTheOldAnswerThenStoresTheNewOne() {
        // The change path first checks the old answer; ischange stays unset after a wrong one.
        prefs.edit().putString("quesion_ans", "0-cat").commit();
        QuestionActivity verify = open(fromSettings());
        answer(verify, "dog");
        assertEquals(verify.getString(R.string.question_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("ischange", false));

        // The right answer sets ischange and opens a second question screen for the new choice.
        answer(verify, "cat");
        assertTrue(verify.isFinishing());
        assertTrue(prefs.getBoolean("ischange", false));
        Intent change = shadowOf(verify).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), change.getComponent().getClassName());

        QuestionActivity q = open(change);
        chooseQuestion(q, 3);
        answer(q, "red");
        assertEquals("3-red", prefs.getString("quesion_ans", ""));
        // The default of true means this passes only if ischange was written back as false; the
        // new index is also kept under question_position_temp.
        assertFalse(prefs.getBoolean("ischange", true));
        assertEquals(3, prefs.getInt("question_position_temp", 0));
        assertEquals(q.getString(R.string.question_change_success), ShadowToast.getTextOfLatestToast());
        assertTrue(q.isFinishing());
    }

    @Test
    public void leavingAChangeHalfWayKeepsTheQuestionOfTheStoredAnswer() {
        // Leaving the second screen by the back bar after picking item 3 must keep the stored
        // index and answer at question 2.
        prefs.edit().putString("quesion_ans", "2-cat").putInt("question_position", 2).commit();
        QuestionActivity verify = open(fromSettings());
        answer(verify, "cat");
        QuestionActivity q = open(shadowOf(verify).getNextStartedActivity());
        chooseQuestion(q, 3);
        q.findViewById(R.id.titlebar_back_ll).performClick();
        assertEquals(2, prefs.getInt("question_position", 0));
        assertEquals("2-cat", prefs.getString("quesion_ans", ""));
    }

    @Test
    public void openedFromTheNumberLockWindowItPutsTheLockBackOnExit() {
        // A number code and an answer are stored, so the overlay's forgot link can reach the
        // question screen.
        prefs.edit().putString("password", "1234").putString("quesion_ans", "0-cat").commit();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        AppMonitor.getInstance().init(app);
        // Launching verification for one package adds exactly one lock overlay to the window
        // manager.
        AppMonitor.getInstance().launchVerification(new Intent(), app, "com.x");
        List<View> overlays = views(wm);
        assertEquals(1, overlays.size());

        // The forgot link on the overlay starts the question screen from the application context,
        // flagged as coming from the window.
        overlays.get(0).findViewById(R.id.text_forgetpassword).performClick();
        Intent toQuestion = shadowOf(app).getNextStartedActivity();
        assertTrue(toQuestion.getBooleanExtra("question_password_from_window", false));
        QuestionActivity q = open(toQuestion);
        // Opening the question screen removes the overlay; leaving it by the back bar finishes it
        // and puts the overlay back.
        assertEquals(0, views(wm).size());

        q.findViewById(R.id.titlebar_back_ll).performClick();
        assertTrue(q.isFinishing());
        assertEquals(1, views(wm).size());
    }
}
