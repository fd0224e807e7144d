/*
 * Broadcast receiver that starts AppStartListenerService after boot or unlock, records a pro flag,
 * and switches a group of plug-in lock flags. The static Commit is also called directly from
 * FloatWindowPatternView. It writes one value to nine lock keys, but only while a specific package
 * is marked locked.
 */
package com.lanbetra.applock_plug_in;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class KeepAliveReceiver extends BroadcastReceiver {
	/**
	 * Assigned on each onReceive; Commit reads preferences through its own local variable instead.
	 */
	static SharedPreferences sharedPreferences;

	/**
	 * Set true by the on broadcast and by a successful unlock of the specific package; set false
	 * by the off broadcast and by ToMainLaunch.
	 */
	public static boolean aio_applock=false;
	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), context.MODE_PRIVATE);
		String action = intent.getAction();
		if (action.equals("com.pro.provider.result")) {
			// Written to the default shared preferences, which is a different file from the
			// package-named one used elsewhere here.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isPro", true).commit();
		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			// BOOT_COMPLETED and USER_PRESENT both start the listener service unless start_applock
			// is false. From Android O onward, a foreground-service start is used.
			if (!sharedPreferences.getBoolean("start_applock", true)){
				return;
			}
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, AppStartListenerService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
		} else if (action.equals("android.intent.action.USER_PRESENT")) {
			if (!sharedPreferences.getBoolean("start_applock", true)){
				return;
			}
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, AppStartListenerService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
		} else if (action.equals("action_applock_broadcast_on")) {
			// The on broadcast writes false to every plug-in locked key, and the off broadcast
			// writes true.
			aio_applock=true;
			Commit(context, false);
		} else if (action.equals("action_applock_broadcast_off")) {
			aio_applock=false;
			Commit(context, true);
		} 
	}
	/**
	 * 宝箱已加锁时，将宝箱各插件的加锁状态统一设为 isOpen
	 * 
	 * @param context
	 * @param isOpen
	 */
	public static void Commit(Context context, boolean isOpen) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// Without this locked flag, the call writes nothing.
		if (sharedPreferences.getBoolean("lanbetra.toolbox.full_locked", false)) {
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.shortcuts_plug_in_locked",
							isOpen).commit();
			sharedPreferences.edit()
					.putBoolean("lanbetra.toolbox.full.plugin.timer_locked",
							isOpen).commit();
			sharedPreferences.edit()
					.putBoolean(
							"com.lanbetra.voicesetting_plug_in_locked",
							isOpen).commit();
			sharedPreferences.edit()
					.putBoolean("com.lanbetra.senorbox_plug_in_locked",
							isOpen).commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.permissioncheck_plugn_in_locked",
							isOpen).commit();
			sharedPreferences.edit()
					.putBoolean("com.lanbetra.checkadd_plug_in_locked",
							isOpen).commit();
			sharedPreferences.edit()
					.putBoolean("com.lanbetra.light_plug_in_locked",
							isOpen).commit();
			sharedPreferences.edit()
					.putBoolean("com.lanbetra.compass_plug_in_locked",
							isOpen).commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.barcodescan_plug_in_locked",
							isOpen).commit();
		}

	}
}
