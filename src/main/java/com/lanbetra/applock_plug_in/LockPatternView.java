package com.lanbetra.applock_plug_in;

import android.content.Context;

import com.lanbetra.applock_plug_in.view.PatternListener;
import com.lanbetra.applock_plug_in.view.PatternStatus;

import java.util.List;

/**
 * The older screens' 3x3 pattern view (LockPatternActivity, FloatWindowPatternView). It is the
 * program's view.LockPatternView under the older names: LockPatternView.Cell is the inherited
 * Cell, DisplayMode stands for PatternStatus, and OnPatternListener hears the finished pattern.
 */
public class LockPatternView extends com.lanbetra.applock_plug_in.view.LockPatternView {

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	/**
	 * The base view reports only the finished pattern, so onPatternDetected is the one method
	 * called; onPatternStart, onPatternCellAdded and onPatternCleared are never called.
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/** true for the overlay's view, which follows FloatWindowPatternView's flag */
	private boolean overlay;

	public LockPatternView(Context context) {
		super(context);
	}

	/** The overlay's view (FloatWindowPatternView passes 1): the base view's overlay variant. */
	public LockPatternView(Context context, int type) {
		super(context, (byte) 0);
		overlay = true;
	}

	/**
	 * The older screens set their own flag before the view is built (false while a new pattern
	 * is drawn); the path is hidden when that flag and the "pattern_invisible" preference are set.
	 */
	@Override
	protected boolean isPathHidden() {
		boolean hideAllowed = overlay ? FloatWindowPatternView.PatternInvisible
				: LockPatternActivity.PatternInvisible;
		return hideAllowed && getContext().getSharedPreferences(getContext().getPackageName(),
				Context.MODE_PRIVATE).getBoolean("pattern_invisible", false);
	}

	public void setOnPatternListener(final OnPatternListener listener) {
		setOnPatternListener(new PatternListener() {
			@Override
			public void onPatternComplete(List list) {
				listener.onPatternDetected(list);
			}
		});
	}

	public void setDisplayMode(DisplayMode mode) {
		setDisplayMode(PatternStatus.valueOf(mode.name()));
	}
}
