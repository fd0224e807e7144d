/*
 * Runs one poll of the foreground app on the Timer thread. It first finds the foreground package,
 * using usage events on Lollipop and later or the top task before that. It then closes the overlay
 * when the toolbox follows the installer, skips apps still in their relock grace period, and, for
 * a new package other than this app, posts a lock request if the package is the installer or is
 * marked locked. switchCount and justRelocked make a previously allowed app lock again once
 * something else has been in front. Paths that do not return early store the package in
 * currentPkg.
 */
package com.lanbetra.applock_plug_in.monitor;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanbetra.applock_plug_in.c.CacheManager;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

final class MonitorTask extends TimerTask {

	final AppMonitor monitor;

	MonitorTask(AppMonitor monitor) {
		this.monitor = monitor;
	}
	
	@Override
	public final void run() {

		// While paused, a tick that still fires does nothing.
		if (monitor.running.get()) {
			String pkgName = "";
			String clsName = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				UsageStatsManager usageStatsManager = (UsageStatsManager) monitor.context.getSystemService(Context.USAGE_STATS_SERVICE);
				long ts = System.currentTimeMillis();
				UsageEvents.Event theEvent = new UsageEvents.Event();
				UsageEvents uEvents = usageStatsManager.queryEvents(ts - 10000L, ts);
				// The last app moved to the foreground in the past ten seconds.
				while (uEvents.hasNextEvent()) {
					// Later events overwrite earlier ones, so the last foreground move wins; with
					// no events in the window, pkgName stays empty, no lock checks run, and
					// currentPkg becomes empty.
					uEvents.getNextEvent(theEvent);
					if (theEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
						pkgName = theEvent.getPackageName();
					}
				}
			} else {
				ActivityManager.RunningTaskInfo runningTaskInfo = monitor.getTopTask();
				if (runningTaskInfo == null) {
					return;
				}
				ComponentName componentInfo = runningTaskInfo.topActivity;
				if (componentInfo == null) {
					return;
				}
				pkgName = componentInfo.getPackageName();
				clsName = componentInfo.getClassName();
			}

			if (!TextUtils.isEmpty(pkgName)) {
				// Returns before currentPkg is updated, so the installer stays recorded as the
				// previous package.
				if (monitor.currentPkg.equals(monitor.installerPkg)
						&& pkgName.equals("lanbetra.toolbox.full")) {
					monitor.handler.sendEmptyMessage(12);
					return;
				}

				// Apps unlocked within the relock delay stay unlocked.
				if(monitor.relockDelay > 0L && monitor.unlockTimes != null && monitor.unlockTimes.size() > 0) {
					Long unlockTime = (Long)monitor.unlockTimes.get(pkgName);
					// Example: with a delay of 30000, an unlock at 50000 and the current time
					// 75000, the difference is 25000, so the app is in grace; at 81000 the
					// difference is 31000, so its entry is removed.
					boolean inGracePeriod = unlockTime != null && SystemClock.elapsedRealtime() - unlockTime.longValue() <= monitor.relockDelay;
					if(!inGracePeriod) {
						monitor.unlockTimes.remove(pkgName);
					}

					// Every hundred checks, drop all expired unlock times.
					if(monitor.checkCount++ > 100) {
						// The old value is compared, so the sweep runs on roughly every 102nd tick
						// that reaches this point, about every 30 s at 300 ms.
						monitor.checkCount = 0;
						Iterator iterator = monitor.unlockTimes.entrySet().iterator();

						while(iterator.hasNext()) {
							Map.Entry entry = (Map.Entry)iterator.next();
							Long time = (Long)entry.getValue();
							if(SystemClock.elapsedRealtime() - time.longValue() > monitor.relockDelay) {
								iterator.remove();
							}
						}
					}

					if(inGracePeriod) {
						monitor.lastUnlockedPkg = pkgName;
						monitor.lastUnlockedApp = pkgName;
						monitor.currentPkg = pkgName;
						return;
					}
				}

				// Own app and the allowed package reset the switch counter. Any other package
				// alternates: one tick increments switchCount, and the next resets it, sets
				// justRelocked and forgets the allowed package, saving "" to preferences.
				if (!pkgName.equals(monitor.lastUnlockedPkg) && !pkgName.equals(monitor.context.getPackageName())) {
					if (monitor.switchCount > 0) {
						monitor.switchCount = 0;
						monitor.justRelocked = true;
						// The grace source is cleared when it names the same package that is being
						// forgotten.
						if (monitor.relockDelay > 0L && !TextUtils.isEmpty(monitor.lastUnlockedPkg) && monitor.lastUnlockedPkg.equals(monitor.lastUnlockedApp)) {
							monitor.lastUnlockedApp = "";
						}

						if (!monitor.lastUnlockedPkg.equals("")) {
							monitor.prefs.edit().putString("last_unlock_app", "").commit();
							monitor.lastUnlockedPkg = "";
						}
					} else {
						monitor.justRelocked = false;
						monitor.switchCount++;
					}

					// The package installer is always guarded so locked apps can't be uninstalled.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (monitor.installerPkg.equals(pkgName)) {
							// Setting lastUnlockedPkg stops the next ticks from posting the lock
							// again while the installer stays in front.
							monitor.lastUnlockedPkg = pkgName;
							monitor.currentPkg = pkgName;
							Message message = monitor.handler.obtainMessage();
							message.obj = pkgName;
							message.what = 10;
							monitor.handler.sendMessage(message);
							return;
						}
					} else {
						// Below Lollipop, only the activity whose class name matches installerPkg
						// is guarded, not the whole installer package.
						if ("com.android.packageinstaller".equals(pkgName) && monitor.installerPkg.equals(clsName)) {
							monitor.lastUnlockedPkg = pkgName;
							monitor.currentPkg = pkgName;
							Message message = monitor.handler.obtainMessage();
							message.obj = pkgName;
							message.what = 10;
							monitor.handler.sendMessage(message);
							return;
						}
					}

					// The cache is asked first, and the per-package "_locked" preference is the
					// fallback.
					boolean isLocked = CacheManager.getInstance(monitor.context.getApplicationContext()).isLockedPackage(pkgName);
					if (!isLocked) {
						isLocked = monitor.prefs.getBoolean(pkgName + "_locked", false);
					}

					if (isLocked) {
						// Marking the package before the user verifies means later ticks take the
						// else branch and do not post the lock again.
						monitor.lastUnlockedPkg = pkgName;
						monitor.currentPkg = pkgName;
						Message message = monitor.handler.obtainMessage();
						message.obj = pkgName;
						message.what = 10;
						monitor.handler.sendMessage(message);
						return;
					}

					if (monitor.justRelocked) {
						// An unlocked app reached on a relocking tick gets any open overlay
						// dismissed.
						monitor.handler.sendEmptyMessage(12);
					}
				} else {
					monitor.switchCount = 0;
				}
			}
			monitor.currentPkg = pkgName;
		}
	}
}
