/*
 * Shows and removes full-screen windows drawn over other apps: a number lock, a pattern lock and a
 * short text message. All state is static, so one view of each kind is tracked at a time. Showing
 * a lock removes any earlier one of the same kind before adding a new view. The window manager is
 * fetched once from the application context. The last context passed in is kept for showToast and
 * ToastDismissTask, which take none of their own. Both lock windows share one set of layout
 * parameters built on first use, and only the screen orientation is refreshed on each show.
 */
package com.lanbetra.applock_plug_in.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.R;

public final class OverlayManager {
    private static WindowManager windowManager = null;
    private static LayoutParams overlayParams = null;
    private static DigitalPasswordView numberLockView = null;
    private static PatternPasswordView patternLockView = null;
    /**
     * Overwritten by every getWindowManager call; showToast passes it back to getWindowManager, so
     * a show or dismiss method taking a context must have run before any message is shown.
     */
    static Context context = null;
    /**
     * Root of the message window; null means the next showToast inflates a new one.
     */
    static View overlayRoot = null;
    private static TextView toastText = null;

    /**
     * Caches the system window manager the first time and records the caller's context as the
     * shared one; later calls reuse the cached manager whatever context they pass.
     */
    static WindowManager getWindowManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (windowManager == null) {
            windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        }
        OverlayManager.context = context;
        return windowManager;
    }

    public static void showToast(int textResId) {
        WindowManager windowManager = getWindowManager(context);
        LayoutParams params = new WindowManager.LayoutParams();
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input still goes to the window underneath.
        params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        params.verticalMargin = 50;
        // The OR re-inflates after ToastDismissTask has cleared overlayRoot, and toastText is
        // replaced along with it.
        if (OverlayManager.overlayRoot == null || toastText == null) {
            OverlayManager.overlayRoot = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
            toastText = (TextView) OverlayManager.overlayRoot.findViewById(R.id.tv_toast);
        }
        toastText.setText(context.getResources().getText(textResId));
        // A toast still on screen is reused, with the new text, rather than added a second time.
        if (OverlayManager.overlayRoot.getParent() == null) {
            windowManager.addView(OverlayManager.overlayRoot, params);
        }
        // Each call schedules its own removal 1500 ms later on the main thread, and the first
        // timer to fire removes the shared view: a message shown 1000 ms after another disappears
        // 500 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new ToastDismissTask(), 1500);
    }

    /**
     * The field is cleared only after removal succeeds; any failure is logged, not thrown.
     */
    public static void dismissNumberLock(Context context) {
        try {
            if (numberLockView != null) {
                getWindowManager(context).removeViewImmediate(numberLockView);
                numberLockView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any current number lock with a new one built from the intent; a tracking failure is
     * logged and does not stop the lock from showing.
     */
    public static void showNumberLock(Context context, Intent confirmCredentialIntent) {
        try {
            BaseTrack.get(context).onStart("number lock");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WindowManager windowManager = getWindowManager(context);
            if (numberLockView != null) {
                windowManager.removeViewImmediate(numberLockView);
                numberLockView = null;
            }

            if (numberLockView == null) {
                numberLockView = new DigitalPasswordView(context, confirmCredentialIntent);
                // Built once and shared with showPatternLock, so changing type, flags or size here
                // changes both lock windows.
                if (overlayParams == null) {
                    overlayParams = new LayoutParams();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        overlayParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                    }
                    else {
                        overlayParams.type = LayoutParams.TYPE_PHONE;
                    }
                    overlayParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
                    overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
                    overlayParams.x = 0;
                    overlayParams.y = 0;
                    overlayParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    overlayParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    overlayParams.format = PixelFormat.RGBA_8888;
                }

                // Set on every show so the lock takes the orientation the device has now, not the
                // one at first use.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }

                windowManager.addView(numberLockView, overlayParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A view that never made it onto the screen is dropped, so the next lock starts afresh.
            numberLockView = null;
        }
    }


    /**
     * Called by HideOverlayTask and by PatternPasswordView after a correct unlock or a
     * forgot-password hand-off; failures are only logged.
     */
    public static void dismissPatternLock(Context context) {
        try {
            if (patternLockView != null) {
                getWindowManager(context).removeViewImmediate(patternLockView);
                patternLockView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showNumberLock for the pattern view, which reads its mode from the intent's
     * extras.
     */
    public static void showPatternLock(Context context, Intent confirmCredentialIntent) {
        try {
            BaseTrack.get(context).onStart("pattern lock");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WindowManager windowManager = getWindowManager(context);
            if (patternLockView != null) {
                windowManager.removeViewImmediate(patternLockView);
                patternLockView = null;
            }

            if (patternLockView == null) {
                patternLockView = new PatternPasswordView(context, confirmCredentialIntent);
                if (overlayParams == null) {
                    overlayParams = new LayoutParams();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        overlayParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                    }else{
                        overlayParams.type = LayoutParams.TYPE_PHONE;
                    }
                    overlayParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
                    overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
                    overlayParams.x = 0;
                    overlayParams.y = 0;
                    overlayParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    overlayParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    overlayParams.format = PixelFormat.RGBA_8888;
                }

                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }

                windowManager.addView(patternLockView, overlayParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A view that never made it onto the screen is dropped, so the next lock starts afresh.
            patternLockView = null;
        }
    }
}
