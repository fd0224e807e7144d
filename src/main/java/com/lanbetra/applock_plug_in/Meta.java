/*
 * Key names and suffixes for the app-lock SharedPreferences, plus a broadcast action name, so all
 * the screens read and write the same entries.
 */
package com.lanbetra.applock_plug_in;

public class Meta {

	public static final String PGK = "_pkg";
	public static final String SCREEN_OFF_ON = "screen_off_on";
	public static final String SP_FILE = "applocks";
	public static final String PASSWORD = "password";
	public static final String BOOLEAN_FIRST = "boolean_first_run";
	public static final String BOOLEAN_FORGETWORD = "boolean_forgetword";
	public static final String START_APPLOCK_ONOFF = "start_applock";
	public static final String App_PROTECTION = "app_protection";
	public static final String SCREEN_OFF_TIME_POSITION = "screenoff_outtime_position";
	/**
	 * 屏幕锁屏时间key
	 */
	public static final String SCREEN_OFF_TIME = "current_time";
	/**
	 * 0 selects the digit PIN style; MainActivity opens LockPatternActivity for any other value.
	 */
	public static final String PASS_STYTLE_POSITION = "password_stytle_position";
	/**
	 * Suffix appended to a package or activity name to form its locked-flag key.
	 */
	public static final String LOKCED = "_locked";
	public static final String QUESTION__POSITION = "question_position";
	public static final String QUESTION__POSITION_TEMP = "question_position_temp";
	public static final String QUESTION_ANS = "quesion_ans";
	/**
	 * Joined as package + "-" + key to hold per-app values.
	 */
	public static final String APPEXIT_TIMEINTEVEL = "appexit_timeintevel";
	public static final String APP_PASS = "app_pass";
	/**
	 * 应用启动广播
	 */
	public static final String APP_START_RECEIVER = "com.lanbetra.applock_plug_in.APP_START";
}
