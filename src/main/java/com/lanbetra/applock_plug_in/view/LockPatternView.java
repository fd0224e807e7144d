/*
 * Touch events feed addCellAt, which appends a cell to the ordered pattern list and marks it in
 * the selected grid whenever the finger comes within its hit circle. The two structures always
 * change together, and clearPattern resets both at every touch-down or cancel. On finger up, a
 * copy of the list goes to the PatternListener. onDraw reads the same state plus status (set by
 * setDisplayMode) and isPathHidden, which combines static flags of two activities with a
 * preference.
 */
package com.lanbetra.applock_plug_in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.lanbetra.applock_plug_in.activity.LockPatternActivity;
import com.lanbetra.applock_plug_in.activity.LockPatternSettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 3x3 pattern input. The finger joins cells into a path (each cell once, when the finger
 * enters it); lifting the finger hands the finished list to the PatternListener. The grid fills
 * the largest centred square of the view's current size.
 */
public class LockPatternView extends View {

    public static class Cell {
        public final int row, column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",col=" + column + ")";
        }
    }

    /**
     * One shared Cell per position, built once in the static block, so every pattern list holds
     * these same instances rather than fresh objects.
     */
    private static final Cell[][] CELLS = new Cell[3][3];

    static {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                CELLS[r][c] = new Cell(r, c);
            }
        }
    }

    private static final int COLOR_GRID = 0xFFBDBDBD;
    private static final int COLOR_PATH = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;

    /** While false, touches are ignored (the activities freeze a captured pattern this way). */
    public boolean inputEnabled = true;

    /**
     * pattern keeps the order the cells were entered in, while selected mirrors it per position so
     * addCellAt can skip a cell already taken without searching the list.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    /**
     * Only Wrong changes the drawing (red instead of blue); clearPattern puts it back to Correct
     * at every new touch-down.
     */
    private PatternStatus status = PatternStatus.Correct;
    /**
     * True from a touch-down until its up or cancel; MOVE and UP events arriving while it is false
     * are ignored.
     */
    private boolean inProgress;
    /**
     * Last touch point, the loose end of the line drawn from the last cell to the finger while a
     * gesture is in progress.
     */
    private float touchX, touchY;

    public LockPatternView(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The overlay variant (byte 0, used by PatternPasswordView); it behaves the same. */
    public LockPatternView(Context context, byte variant) {
        this(context);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(PatternStatus status) {
        this.status = status;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        status = PatternStatus.Correct;
        inProgress = false;
        invalidate();
    }

    /**
     * Side of one cell is a third of the shorter view side, e.g. a 900x600 view gives 200.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * The margin centres the three-cell square, then the offset goes half a cell in: for width 900
     * and cell 200, column 0 is at (900-600)/2+100 = 250 and column 2 at 650.
     */
    private float centerX(int column) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /**
     * The screens set a static flag before the view is built: false while a new pattern is
     * being drawn (always shown), true or the preference's value when one is checked. The path
     * is hidden only when that flag and the "pattern_invisible" preference are both set.
     */
    protected boolean isPathHidden() {
        Context context = getContext();
        boolean hideAllowed = context instanceof LockPatternSettingActivity
                ? LockPatternSettingActivity.patternInvisible : LockPatternActivity.patternInvisible;
        return hideAllowed && context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getBoolean("pattern_invisible", false);
    }

    /**
     * The hit radius is 0.35 of a cell, a little larger than the drawn ring (0.3), and two circles
     * 0.7 cells wide cannot overlap, so one point adds at most one cell. Cells passed between two
     * samples are not filled in: a swipe from (0,0) to (2,2) records (1,1) only if some sample
     * lands inside its circle.
     */
    private void addCellAt(float x, float y) {
        float radius = cellSize() * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c), dy = y - centerY(r);
                if (!selected[r][c] && dx * dx + dy * dy <= radius * radius) {
                    selected[r][c] = true;
                    pattern.add(CELLS[r][c]);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled view leaves the down event unconsumed, so the view gets
        // none of the rest of that gesture.
        if (!inputEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture first discards the previous pattern and any Wrong status.
                clearPattern();
                inProgress = true;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) {
                    break;
                }
                // A single MOVE event can batch several samples; checking each historical point
                // keeps a fast swipe from skipping cells between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!inProgress) {
                    break;
                }
                addCellAt(event.getX(), event.getY());
                inProgress = false;
                // A copy is passed so the listener's list is untouched when the next touch-down
                // clears pattern; a gesture that touched no circle reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternComplete(new ArrayList<Cell>(pattern));
                }
                break;
            // A cancelled gesture is dropped without calling the listener.
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        // Recorded for every action, including cancel, then a redraw is requested.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        boolean hidden = isPathHidden();
        // Path and selected cells share one colour, so a Wrong status turns the whole drawn
        // pattern red.
        int pathColor = status == PatternStatus.Wrong ? COLOR_WRONG : COLOR_PATH;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.03f);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // When hidden, selected cells are drawn exactly like unselected ones, so nothing
                // on screen shows the pattern.
                boolean on = selected[r][c] && !hidden;
                paint.setColor(on ? pathColor : COLOR_GRID);
                canvas.drawCircle(centerX(c), centerY(r), size * 0.3f, paint);
                if (on) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(c), centerY(r), size * 0.08f, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
            }
        }
        // Lines need at least one cell; with one cell the loop draws nothing and only the line to
        // the finger remains.
        if (hidden || pattern.isEmpty()) {
            return;
        }
        paint.setColor(pathColor);
        paint.setStrokeWidth(size * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        // The line to the finger is drawn only while the finger is down, so a finished pattern
        // ends at its last cell.
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }
}
