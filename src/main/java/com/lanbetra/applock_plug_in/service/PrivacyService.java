package com.lanbetra.applock_plug_in.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.lanbetra.applock_plug_in.monitor.AppMonitor;

/**
 * The lock's background service. It runs in the foreground (the receivers start it with
 * startForegroundService on API 26+), hosts AppMonitor from the main thread, and pauses the
 * monitor while the screen is off. A repeating alarm with action "33" restarts it.
 */
public class PrivacyService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "applock_service";

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Apps unlocked before the screen went off are locked again (a relock delay runs from now).
                AppMonitor.getInstance().clearUnlockState();
                AppMonitor.getInstance().pauseMonitoring();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                AppMonitor.getInstance().resumeMonitoring();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
        AppMonitor monitor = AppMonitor.getInstance();
        monitor.init(this);
        monitor.updateMonitorState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService call must be answered with startForeground.
        startForeground();
        return START_STICKY;
    }

    private void startForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        AppMonitor.getInstance().stopMonitoring();
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
