/*
 * Turns MonitorTask's messages into overlay actions on the handler's looper thread: what 10 shows
 * the lock for the package in obj, and what 12 dismisses whichever overlay style is configured.
 * Other codes are ignored.
 */
package com.lanbetra.applock_plug_in.monitor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetra.applock_plug_in.util.LogUtil;
import com.lanbetra.applock_plug_in.view.OverlayManager;

final class MonitorHandler extends Handler {

	final AppMonitor monitor;

	MonitorHandler(AppMonitor monitor) {
		this.monitor = monitor;
	}
	
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// Show the lock screen for the package in message.obj.
		case 10:
			Intent intent = new Intent();
			// MonitorTask always puts a String package name in obj for this code.
			String pkg = (String) message.obj;
			LogUtil.log("AppMonitor", pkg);
			intent.putExtra("pkgName", pkg);
			monitor.launchVerification(intent, monitor.context, pkg);
			break;
		// Dismiss the currently shown lock screen.
		case 12:
			// This must match the style launchVerification chose, or the wrong overlay is asked to
			// close.
			if (monitor.prefs.getInt("password_stytle_position", 0) == 0) {
				OverlayManager.dismissNumberLock(monitor.context.getApplicationContext());
				return;
			} else {
				OverlayManager.dismissPatternLock(monitor.context.getApplicationContext());
				return;
			}
		default:
			return;
		}
	}
}
