/*
 * Handles a broadcast whose extra "name" holds a package name. It first records when the
 * previously seen package was left. If that package's "_locked" flag is set and the lock is
 * enabled, the stored timeout option decides whether to open the unlock screen; if the flag is not
 * set, it starts AppStartListenerService.
 */
package com.lanbetra.applock_plug_in;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class AppStartReceiver extends BroadcastReceiver {

	SharedPreferences sharedPreferences;
	/**
	 * Being static, it survives across receiver instances within the process; it starts empty, so
	 * the first saveTime writes the key "-appexit_timeintevel".
	 */
	static String lastPkg = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		appLock_Alarm = new AppLock_Alarm(context);

		String action = intent.getAction();
		Log.i("onReceiver", action + "=========");
		final String name = intent.getStringExtra("name");
		Log.i("AppStartReceiver", name + "_locked");
		try {
			saveTime(name);
		} catch (Exception e) {
		}

		if (sharedPreferences.getBoolean(name + "_locked", false)) {
			Log.i("AppStartReceiver", "to activity");
			if (!sharedPreferences.getBoolean("start_applock", true))
				return;
			// Option values: 0 locks on every launch, 3 locks only while "screen_off_on" is true,
			// and 1 and 2 lock after 30 seconds or 2 minutes away; any other value opens nothing.
			if (getTimeInterval() == 0) {
				startActivity(intent, context);
			} else if (getTimeInterval() == 3) {
				if (sharedPreferences.getBoolean("screen_off_on", false)) {
					startActivity(intent, context);
				}

			} else if (getTimeInterval() == 1) {
				AppExitTimer(context, intent, name, 30 * 1000);

			} else if (getTimeInterval() == 2) {
				AppExitTimer(context, intent, name, 2 * 60 * 1000);

			}

		} else {

			StartService(context);

		}

	}

	public void saveTime(String current) {
		// On a package change, the current time is stored under the previous package's key;
		// switching from A to B writes it under "A-appexit_timeintevel", which AppExitTimer reads
		// when A returns.
		if (!lastPkg.equals(current)) {
			sharedPreferences
					.edit()
					.putLong(
							lastPkg + "-" + "appexit_timeintevel",
							System.currentTimeMillis()).commit();
			lastPkg = current;
		}

	}

	public void AppExitTimer(Context context, Intent intent, String name,
			long inteval) {
		long time = System.currentTimeMillis();
		long exitTime = sharedPreferences.getLong(
				name + "-" + "appexit_timeintevel", 0);
		// For example, if the app was left 40 seconds ago and the interval is 30 seconds, 40000 >
		// 30000 and the lock opens; a package with no stored time reads 0, so it always locks.
		if (time - exitTime > inteval) {
			startActivity(intent, context);

		}
	}

	public void StartService(Context context) {
		if (sharedPreferences.getBoolean("start_applock", true)) {

			Intent i = new Intent();
			i.setClass(context, AppStartListenerService.class);
			// From Android O onward, starting a service from the background requires
			// startForegroundService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(i);
			} else {
				context.startService(i);
			}
		}

	}

	public void startActivity(Intent intent, Context context) {

		// The incoming intent is reused, so its "name" extra reaches the unlock activity together
		// with "apps_type".
		if (sharedPreferences.getInt("password_stytle_position", 0) == 0) {
			intent.setClass(context, MainActivity.class);
		} else {
			intent.setClass(context, LockPatternActivity.class);
		}

		intent.putExtra("apps_type", "lock_app");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	AppLock_Alarm appLock_Alarm;

	public int getTimeInterval() {
		return sharedPreferences.getInt("screenoff_outtime_position", 0);
	}

}
