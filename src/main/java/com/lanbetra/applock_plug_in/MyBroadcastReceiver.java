/*
 * Keeps AppStartListenerService running. For each broadcast whose action is TIME_TICK, it scans
 * the running services for that class name. If the service is absent and the start_applock
 * preference allows it, it starts the service again.
 */
package com.lanbetra.applock_plug_in;

import java.util.Iterator;
import java.util.List;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// TIME_TICK arrives once a minute, so this is a periodic check that starts
		// AppStartListenerService again whenever it is not found running.
		if (action.equals("android.intent.action.TIME_TICK")) {
			boolean mIsServiceRunning = false;
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List services = manager.getRunningServices(Integer.MAX_VALUE);
			Iterator iterator = services.iterator();

			while(iterator.hasNext()) {
				ActivityManager.RunningServiceInfo rsi = (ActivityManager.RunningServiceInfo)iterator.next();
				// The match is on the fully qualified class name. The loop does not stop at a
				// match, so the flag can only go from false to true.
				if("com.lanbetra.applock_plug_in.AppStartListenerService".equals(rsi.service.getClassName())) {
					mIsServiceRunning = true;
				}
			}

			if(!mIsServiceRunning) {
				SharedPreferences share = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
				// A missing start_applock entry reads as true, so the service is restarted unless
				// false was saved under that key.
				if(share.getBoolean("start_applock", true)) {
					Intent mIntent = new Intent(context, AppStartListenerService.class);
					// From Android O on, a background start must use startForegroundService. The
					// platform then expects the service to call startForeground soon after it
					// starts.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(mIntent);
					} else {
						context.startService(mIntent);
					}
				}
			}
		}

	}
}
