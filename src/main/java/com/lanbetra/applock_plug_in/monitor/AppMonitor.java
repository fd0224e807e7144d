/*
 * Holds the shared state of the foreground-app watcher as a singleton. init loads preferences, the
 * relock delay and the installer identifier; updateMonitorState then starts a Timer that runs
 * MonitorTask every 300 ms. MonitorTask reads and writes this class's package-visible fields and
 * posts to the handler to show or dismiss the lock overlay. recordUnlock and clearUnlockState mark
 * a successful unlock and its end, and they feed unlockTimes for the relock delay. init must run
 * first, since the other methods use prefs.
 */
package com.lanbetra.applock_plug_in.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanbetra.applock_plug_in.view.OverlayManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppMonitor {
	public static AppMonitor instance;
	/**
	 * Taken only by reloadSettings; no other method here synchronizes on it.
	 */
	private static final Object lock = new Object();

	public static synchronized AppMonitor getInstance() {
		if (instance == null) {
			instance = new AppMonitor();
		}
		return instance;
	}

	Context context;
	private ActivityManager activityManager;
	/**
	 * Package currently allowed through: while it stays in front, MonitorTask treats it as
	 * unlocked and shows no overlay.
	 */
	String lastUnlockedPkg;
	/**
	 * Grace period in milliseconds: 0 disables it, and Long.MAX_VALUE keeps an unlocked app open
	 * until clearUnlockState empties unlockTimes.
	 */
	long relockDelay;
	String lastUnlockedApp;
	// Package name -> elapsed realtime of its last unlock, used for the relock delay.
	Map unlockTimes;
	SharedPreferences prefs;
	private Timer timer;

	/**
	 * Foreground package seen on the previous tick, which the installer-to-toolbox check compares
	 * against.
	 */
	String currentPkg = "";
	int checkCount = 0;
	int switchCount = 0;
	boolean justRelocked = false;
	/**
	 * On Lollipop and later this is a package name; below that it is an activity class name
	 * compared with the top activity's class.
	 */
	String installerPkg = "";
	AtomicBoolean running = new AtomicBoolean(true);
	/**
	 * Built with Handler's no-argument constructor, so the first getInstance call must come from a
	 * thread that has a Looper, and messages are handled on that thread.
	 */
	Handler handler = new MonitorHandler(this);

	final ActivityManager.RunningTaskInfo getTopTask() {
		ActivityManager.RunningTaskInfo taskInfo = null;

		try {
			// Asks for at most one task; any exception is printed and the method returns null.
			List runningTasks = this.activityManager.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0) {
				taskInfo = (ActivityManager.RunningTaskInfo) runningTasks.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return taskInfo;
	}

	private void loadRelockSettings() {
		// Position 1 gives 30 s, 2 gives 2 min and 3 gives no expiry; other non-zero values keep
		// the previous delay.
		int position = this.prefs.getInt("screenoff_outtime_position", 0);
		if (position != 0) {
			if (position == 1) {
				this.relockDelay = 30000L;
			} else if (position == 2) {
				this.relockDelay = 120000L;
			} else if (position == 3) {
				this.relockDelay = Long.MAX_VALUE;
			}

			// Changing to a non-zero setting drops every recorded unlock time.
			if (this.unlockTimes == null) {
				this.unlockTimes = new HashMap();
			} else {
				this.unlockTimes.clear();
			}
		} else {
			// Position 0 turns off the grace period and forgets both remembered packages.
			this.relockDelay = 0L;
			this.lastUnlockedPkg = "";
			this.lastUnlockedApp = "";
			if (this.unlockTimes != null) {
				this.unlockTimes.clear();
			}
		}

	}

	public final void init(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		this.unlockTimes = new HashMap();
		this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		// Restores the allowed package that recordUnlock stored, so it survives a restart.
		this.lastUnlockedPkg = this.prefs.getString("last_unlock_app", "");
		this.loadRelockSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			this.installerPkg = "com.google.android.packageinstaller";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.installerPkg = "com.android.packageinstaller";
		} else {
			this.installerPkg = "com.android.packageinstaller.UninstallerActivity";
		}

	}

	public final void launchVerification(Intent intent, Context context, String pkgName) {
		// No overlay is shown while no password is stored.
		if (!this.prefs.getString("password", "").equals("")) {
			intent.putExtra("pkgName", pkgName);
			intent.putExtra("apps_type", "lock_app");
			// Style position 0 selects the number lock and any other value selects the pattern
			// lock; MonitorHandler's dismiss case reads the same preference.
			if (this.prefs.getInt("password_stytle_position", 0) == 0) {
				OverlayManager.showNumberLock(context, intent);
			} else {
				OverlayManager.showPatternLock(context, intent);
			}
		}

	}

	public final void setLastUnlockedPkg(String pkgName) {
		this.lastUnlockedPkg = pkgName;
	}

	public final void updateMonitorState() {
		// "start_applock" defaults to true, so monitoring runs unless it is turned off explicitly.
		if (!this.prefs.getBoolean("start_applock", true)) {
			this.running.set(false);
			if (this.timer != null) {
				this.timer.cancel();
				// A cancelled Timer cannot be rescheduled, so the field is cleared and a new Timer
				// is made on the next start.
				this.timer = null;
			}
		} else {
			this.running.set(true);
			if (this.timer == null) {
				this.timer = new Timer();
				// The null check keeps this to one timer; the first tick runs at once and then
				// every 300 ms.
				this.timer.schedule(new MonitorTask(this), 0L, 300L);
			}
		}

	}

	public final void recordUnlock(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			// Stored so init can restore it later.
			this.prefs.edit().putString("last_unlock_app", pkgName).commit();
			this.lastUnlockedApp = pkgName;
			// Unlock times are recorded only while a grace period is configured.
			if (this.relockDelay > 0L && this.unlockTimes != null) {
				this.unlockTimes.put(pkgName, Long.valueOf(SystemClock.elapsedRealtime()));
			}

		}
	}

	public final void stopMonitoring() {
		this.running.set(false);
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

	}

	public final void resumeMonitoring() {
		this.running.set(true);
		// updateMonitorState can set running back to false when "start_applock" is off.
		this.updateMonitorState();
	}

	public final void pauseMonitoring() {
		// Same steps as stopMonitoring.
		this.running.set(false);
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

	}

	public final void reloadSettings() {
		synchronized (lock) {
			this.loadRelockSettings();
		}

	}

	public final void clearUnlockState() {
		this.lastUnlockedPkg = "";
		// With the "never" delay, every grace entry is dropped; with a finite delay, the grace
		// period of the last unlocked app restarts now. For example, with 30000 ms and a clear at
		// elapsed time 100000, the app stays open until 130000.
		if (this.relockDelay == Long.MAX_VALUE) {
			if (this.unlockTimes != null) {
				this.unlockTimes.clear();
			}
		} else if (this.relockDelay > 0L && this.unlockTimes != null) {
			this.unlockTimes.put(this.lastUnlockedApp, Long.valueOf(SystemClock.elapsedRealtime()));
		}
		this.lastUnlockedApp = "";

	}
}
