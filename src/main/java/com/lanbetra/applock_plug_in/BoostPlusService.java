/*
 * An accessibility service that keeps a handleEvent flag, switched on and off by two broadcast
 * actions. The receiver is registered in onCreate and unregistered in onDestroy, so the flag can
 * change only while the service runs. The static helpers let any Context send those broadcasts.
 * Each accessibility event is logged and runs isBasePackage, which compares the base activity of
 * the most recent task with this app's package.
 */
package com.lanbetra.applock_plug_in;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public class BoostPlusService extends AccessibilityService {
    public static final String TAG = BoostPlusService.class.getSimpleName();
    public static final String STRING_FORCE_STOP = "force_stop";
    public static final String STRING_FINISH_APPLICATION = "finish_application";
    public static final String STRING_DLG_OK = "dlg_ok";
    // Resource ids
    public static final String ID_FORCE_STOP_BUTTON = "com.android.settings:id/force_stop_button";
    public static final String ID_BUTTON1 = "android:id/button1";
    public static final String ID_APP_NAME ="com.android.settings:id/app_name";
    public static final String ID_UP = "android:id/up";
    public static final String ID_LEFT_BUTTON = "com.android.settings:id/left_button";

    public static final String PKG_TTS = "com.google.android.tts";
    public static final String PKG_TALKBACK = "com.google.android.marvin.talkback";

    /**
     * Plain action strings with no package prefix; the broadcasts carry no target component, so
     * any receiver registered for the same action gets them.
     */
    public static final String ACTION_HANDLE_EVENT_ON = "action_handle_event_on";
    public static final String ACTION_HANDLE_EVENT_OFF = "action_handle_event_off";

    public boolean isHandleEvent() {
        return handleEvent;
    }

    public void setHandleEvent(boolean handleEvent) {
        this.handleEvent = handleEvent;
    }

    /**
     * False until an ON broadcast arrives; it is written only by handleReceiver on the main
     * thread.
     */
    private boolean handleEvent = false;
    private List<AccessibilityNodeInfo> list = null;
    private void registerReceiver() {
        Log.i(TAG, "ACC::registerReceiver ");
        IntentFilter f = new IntentFilter();
        f.addAction(ACTION_HANDLE_EVENT_ON);
        f.addAction(ACTION_HANDLE_EVENT_OFF);
        // Registered at runtime, so the receiver exists only between onCreate and onDestroy.
        registerReceiver(handleReceiver, f);
    }

    private void unregisterReceiver() {
        Log.i(TAG, "ACC::unregisterReceiver ");
        unregisterReceiver(handleReceiver);
    }

    public static void enableEventHandle(Context context) {
        context.sendBroadcast(new Intent(ACTION_HANDLE_EVENT_ON));
    }

    public static void disableEventHandle(Context context) {
        context.sendBroadcast(new Intent(ACTION_HANDLE_EVENT_OFF));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        Log.i(TAG, "ACC:::::::::::::::::::::::::::::::::::::::::::::::::::::::");
        if (!isBasePackage()){
        }
    }

    @Override
    public void onInterrupt() {
    }

    private boolean isBasePackage() {
        Log.i(TAG, "ACC::isBasePackage-->");
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent one; an empty list leaves flag false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            Log.i(TAG, "ACC::isBasePackage-->" + tasks.get(0).baseActivity.getPackageName());
        }
        boolean flag = false;
        if (tasks.size() > 0) {
            String currentpkg = tasks.get(0).baseActivity.getPackageName();
            Log.i(TAG, "Package-->" + currentpkg);
            // True only when that task's base activity belongs to this app's own package.
            flag = getPackageName().equals(currentpkg);
        }
        return flag;
    }

    private BroadcastReceiver handleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two filtered actions reach this receiver, so any action other than ON, in
            // practice OFF, clears the flag.
            if (ACTION_HANDLE_EVENT_ON.equals(intent.getAction())) {
                handleEvent = true;
            } else {
                handleEvent = false;
            }

        }

    };

}
