/*
 * Robolectric tests drive LockPatternView with synthetic touches from TestApps.touchPattern and
 * check what it draws by handing a recording Canvas to onDraw, so assertions count drawLine calls
 * and read their paint colours. The first test uses a bare view with its own listener; the second
 * goes from Splash into LockPatternActivity with a stored pattern, then into
 * LockPatternSettingActivity. setUp resets process state and grants permissions before each test
 * so stored preferences do not leak between them.
 */
package com.lanbetra.applock_plug_in.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.activity.LockPatternActivity;
import com.lanbetra.applock_plug_in.activity.LockPatternSettingActivity;
import com.lanbetra.applock_plug_in.util.PatternEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    /**
     * Expected ARGB paint colours of path lines in the normal and the Wrong display modes.
     */
    private static final int PATH = 0xFF2196F3, WRONG = 0xFFF44336;
    private Context app;

    /** Records the path strokes (lines) the view draws, by colour. */
    private static final class Strokes extends Canvas {
        final List<Integer> lines = new ArrayList<>();

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            lines.add(paint.getColor());
        }

        /**
         * Cell circles are discarded so that only path lines are recorded.
         */
        @Override
        public void drawCircle(float cx, float cy, float r, Paint paint) {
        }
    }

    /**
     * onDraw is called directly on a fresh Strokes, so each call lists only the lines of the
     * view's current state, never ones from earlier draws.
     */
    private static List<Integer> strokes(LockPatternView v) {
        Strokes canvas = new Strokes();
        v.onDraw(canvas);
        return canvas.lines;
    }

    /**
     * As the assertions show, with up false no pattern is reported and the line to the finger is
     * drawn; with up true the pattern is reported.
     */
    private static void touch(View v, boolean up, int... cells) {
        TestApps.touchPattern(v, up, cells);
    }

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        TestApps.grantPermissions(app);
    }

    @Test
    public void drawingJoinsTheTouchedCellsAndHandsThemOnWhenTheFingerLifts() {
        LockPatternView view = new LockPatternView(app);
        final List<List> done = new ArrayList<>();
        view.setOnPatternListener(new PatternListener() {
            @Override
            public void onPatternComplete(List list) {
                done.add(list);
            }
        });
        // Gives the view a fixed 300x300 size before any touch or draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);

        // Cell 1 is touched twice but joined once, so the path is 0,1,2,5: three joins plus the
        // line to the still-down finger give 4.
        touch(view, false, 0, 1, 2, 1, 5);
        assertEquals(0, done.size());
        assertEquals(4, strokes(view).size()); // three joins and the line to the finger

        touch(view, true, 0, 1, 2, 5, 8);
        assertEquals(1, done.size());
        // Cell n is row n/3, column n%3, written as two digits and a semicolon; cell 5 gives "12"
        // and cell 8 gives "22".
        assertEquals("00;01;02;12;22;", PatternEncoder.encode(done.get(0)));
        LockPatternView.Cell last = (LockPatternView.Cell) done.get(0).get(4);
        assertEquals(2, last.row);
        assertEquals(2, last.column);
        // Five cells give four joins and, with the finger lifted, no line to it.
        assertEquals(List.of(PATH, PATH, PATH, PATH), strokes(view));

        view.setDisplayMode(PatternStatus.Wrong);
        assertEquals(List.of(WRONG, WRONG, WRONG, WRONG), strokes(view));
        view.clearPattern();
        assertEquals(0, strokes(view).size());

        // With input off the touch is neither reported nor drawn.
        view.inputEnabled = false;
        touch(view, true, 0, 1, 2, 5);
        assertEquals(1, done.size());
        assertEquals(0, strokes(view).size());
    }

    private static LockPatternView patternViewOf(Activity activity) {
        // Idling the main looper runs posted work before the view is looked up as the first child
        // of the container.
        shadowOf(Looper.getMainLooper()).idle();
        return (LockPatternView) ((ViewGroup) activity.findViewById(R.id.lockpatternview_ll)).getChildAt(0);
    }

    @Test
    public void theLockScreenShowsAWrongPatternInTheErrorColourAndHidesThePathWhenInvisibleIsOn() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("password_stytle_position", 1).putString("password", "00;01;02;12;").commit();
        // The activity Splash starts next is captured and its intent reused to open the lock
        // screen.
        Intent lock = shadowOf(Robolectric.buildActivity(Splash.class).setup().get()).getNextStartedActivity();
        LockPatternView view = patternViewOf(Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get());

        // Cells 0,3,6,7 encode as "00;10;20;21;", unlike the stored pattern, so the three joins
        // are drawn in WRONG.
        touch(view, true, 0, 3, 6, 7);
        assertEquals(List.of(WRONG, WRONG, WRONG), strokes(view));
        // After 500 ms of looper time the wrong pattern has been cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, strokes(view).size());

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("pattern_invisible", true).commit();
        touch(view, false, 0, 3, 6);
        // With "pattern_invisible" set, a three-cell path with the finger down draws nothing.
        assertEquals(0, strokes(view).size());

        // A new pattern is always drawn visibly while it is being set.
        Intent reset = new Intent(app, LockPatternSettingActivity.class).putExtra("xiugai", "xiugai");
        view = patternViewOf(Robolectric.buildActivity(LockPatternSettingActivity.class, reset).setup().get());
        touch(view, false, 0, 3, 6);
        // Two joins plus the line to the finger.
        assertEquals(3, strokes(view).size());
    }
}
