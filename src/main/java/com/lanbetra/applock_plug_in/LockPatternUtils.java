package com.lanbetra.applock_plug_in;

import android.content.Context;

import com.lanbetra.applock_plug_in.util.PatternEncoder;

import java.util.List;

/**
 * Turns a drawn pattern into the string kept in the "password" preference, the same string the
 * program's screens store (util.PatternEncoder: three characters per cell).
 */
public class LockPatternUtils {

	public LockPatternUtils(Context context) {
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		return PatternEncoder.encode(pattern);
	}
}
