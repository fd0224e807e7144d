/*
 * Schedules and cancels a one-shot RTC_WAKEUP alarm that broadcasts the action "screenoff_alarm"
 * to Alarm_Receiver. Both methods build the same intent with request code 0, so cancel matches the
 * scheduled PendingIntent, and a second call to regeistStartScreenAlarm replaces any alarm still
 * pending.
 */
package com.lanbetra.applock_plug_in;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AppLock_Alarm {

	Context context;

	public AppLock_Alarm(Context context) {
		this.context = context;
	}

	/**
	 * time is in milliseconds from now; for example, 30000 fires the broadcast 30 seconds later.
	 */
	public void regeistStartScreenAlarm(int time) {

		Intent intent = new Intent(context, Alarm_Receiver.class);
		intent.setAction("screenoff_alarm");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
				pendingIntent);
	}

	public void cancelStartScreenAlarm() {
		Intent intent = new Intent(context, Alarm_Receiver.class);
		intent.setAction("screenoff_alarm");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pendingIntent);
	}

}
