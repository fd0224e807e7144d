/*
 * Keeps at most one digit-lock overlay and one pattern-lock overlay in static fields, and adds or
 * removes them through a cached WindowManager. Each create call first starts a tracking session,
 * then adds its view only if none of that kind is present, so repeated calls do not stack windows.
 * Remove detaches the view and clears the field, so the next create builds a new view. Both
 * windows share one layout params object, built on first use and given the current orientation on
 * each add, and isWindowShowing reports whether either exists.
 */
package com.lanbetra.applock_plug_in;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import base.util.ui.track.BaseTrack;

public class LockWindowManager {
	/**
	 * 数字密码悬浮窗
	 */
	private static FloatWindowDigitalView digitalWindow;

	private static FloatWindowPatternView patternWindow;
	/**
	 * 用于控制在屏幕最前端的显示
	 */
	private static WindowManager mWindowManager;

	private static ActivityManager mActivityManager;

	/**
	 * Shared by both windows and built by whichever create call runs first; after that, only
	 * screenOrientation is changed.
	 */
	private static WindowManager.LayoutParams lockWindowParams;

	public static void createDigitalWindow(Context context, Intent intent) {
		WindowManager windowManager = getWindowManager(context);

		Log.i("LockWindowManager", "Enter createDigitalWindow!");

		// Tracking failures are caught and printed, so they cannot stop the window from being
		// added.
		try {
			BaseTrack bt = BaseTrack.get(context);
			bt.onStart("number lock");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (digitalWindow == null) {
			digitalWindow = new FloatWindowDigitalView(context, intent);
			if (lockWindowParams == null) {
				lockWindowParams = new WindowManager.LayoutParams();
				// From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, and older
				// versions use TYPE_PHONE; FLAG_NOT_FOCUSABLE keeps key input focus away from the
				// window.
				lockWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
				lockWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				lockWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				lockWindowParams.x = 0;
				lockWindowParams.y = 0;
				lockWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				lockWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				lockWindowParams.format = PixelFormat.RGBA_8888;
			}
			// 控制横竖屏切换
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.i("HORIZONTAL", "HORIZONTAL!!!!!!");
				lockWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				lockWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				Log.i("VERTICAL", "VERTICAL!!!!!!");
			}
			windowManager.addView(digitalWindow, lockWindowParams);
		}
	}

	public static void removeDigitalWindow(Context context) {
		// Does nothing when no window is present, so a second call is a no-op.
		if (digitalWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(digitalWindow);
			digitalWindow = null;
		}
	}

	public static void createPatternWindow(Context context, Intent intent) {
		WindowManager windowManager = getWindowManager(context);

		try {
			BaseTrack bt = BaseTrack.get(context);
			bt.onStart("pattern lock");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (patternWindow == null) {
			patternWindow = new FloatWindowPatternView(context, intent);
			if (lockWindowParams == null) {
				lockWindowParams = new WindowManager.LayoutParams();
				lockWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
				lockWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				lockWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				lockWindowParams.x = 0;
				lockWindowParams.y = 0;
				lockWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				lockWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				lockWindowParams.format = PixelFormat.RGBA_8888;
			}
			// 控制横竖屏切换
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.i("HORIZONTAL", "HORIZONTAL!!!!!!");
				lockWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				lockWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				Log.i("VERTICAL", "VERTICAL!!!!!!");
			}
			windowManager.addView(patternWindow, lockWindowParams);

		}
	}

	public static void removePatternWindow(Context context) {

		if (patternWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(patternWindow);
			patternWindow = null;
		}
	}

	/**
	 * 返回是否有锁窗口在显示
	 */
	public static boolean isWindowShowing() {
		return digitalWindow != null || patternWindow != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 *
	 * @param context
	 *                必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Caches the service from the first context passed; contexts passed later are not used.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
			        .getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 *
	 * @param context
	 *                可传入应用程序上下文。
	 * @return ActivityManager的实例，用于获取手机运行的线程等信息。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
			        .getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}

}
