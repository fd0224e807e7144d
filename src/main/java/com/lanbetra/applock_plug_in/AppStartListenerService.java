/*
 * Runs as a long-lived service that finds the foreground app every 500 ms on a background thread
 * and decides, from SharedPreferences, whether to cover it with a password or pattern lock window.
 * Polling uses usage stats on API 21 and above and the running task list on older systems. When
 * the foreground package changes, the thread posts a message to a main-thread Handler, whose set
 * or setUninstall call picks the lock mode. Preference keys are built from package names, such as
 * "<pkg>_locked", "<pkg>-app_pass" and "<pkg>-appexit_timeintevel". A screen on/off receiver
 * stores the screen-off time and, in the screen-off lock mode, re-checks the foreground app when
 * the screen comes back on.
 */
package com.lanbetra.applock_plug_in;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppStartListenerService extends Service {
		
	static final String TAG = "MyService";
	/**
	 * Loop flag of MyThread; onDestroy sets it false, so the loop ends after its current 500 ms
	 * sleep.
	 */
	boolean isRunning = false;
	/**
	 * Static flag that onCreate sets true so the next Reset starts the polling thread even if
	 * isRunning were already true; Reset clears it again.
	 */
	static boolean  create = false;
	ActivityManager am;
	private SharedPreferences sharedPreferences;
	private AppLock_Alarm appLock_Alarm;
	/**
	 * Written by the pre-Lollipop polling branch and read again by the screen-on receiver, so it
	 * holds the task list from the latest poll.
	 */
	List<ActivityManager.RunningTaskInfo> rtinfos;
	List<ActivityManager.RunningAppProcessInfo> rapinfos;
	MyThread myThread;
	List<String> ignoreProcList;
	/**
	 * MyThread holds this static lock for its whole loop, so a second run of the loop waits until
	 * the first one exits.
	 */
	static Object syncObject = new Object();
	AppStartReceiver appStartReceiver;
	MyBroadcastReceiver receiver;
	/**
	 * Package that is never locked, taken from the "passApp" extra of the start intent; onStart
	 * makes it an empty string when the extra is absent.
	 */
	String  passApp;
	
	int apiLevel;
	
	static final String InstalledAppDetails = "com.android.settings.InstalledAppDetails";
	static final String InstalledAppDetails1 = "com.android.settings.applications.InstalledAppDetails";
	static final String InstalledAppDetails2= "com.android.settings.SubSettings";
	/**
	 * The activity class name is compared with the top activity's class in the pre-Lollipop
	 * branch; the package constant below is compared with package or process names on newer
	 * systems.
	 */
	static final String UNInstalledAppDetails = "com.android.packageinstaller.UninstallerActivity";
	static final String UNInstalledAppDetails_5 = "com.android.packageinstaller";
	static String lastPkg = "";
	
	/**
	 * Parsed from the string form of the SDK level, so it equals SDK_INT; it decides the legacy
	 * foreground notification in start and pause.
	 */
	int sysVersion = Integer.parseInt(Build.VERSION.SDK);

	
	/**
	 * The preferences and the ActivityManager are set before Reset starts the thread, because the
	 * loop reads both at once; create is set first so that Reset does start it.
	 */
	@Override
	public void onCreate() {
		appLock_Alarm = new AppLock_Alarm(this);
		
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		myThread = new MyThread();
		 apiLevel = android.os.Build.VERSION.SDK_INT;
		create = true;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service instance.
		registerReceiver(br, intentFilter);
		Reset();
		regeisterAction();
		super.onCreate();
	}
	
	/**
	 * Builds a fresh list of fixed system package names on every call, replacing any earlier list.
	 */
	public void initIgnoreProcessList() {
		ignoreProcList = new ArrayList<String>();
		ignoreProcList.add("com.android.nfc");
		ignoreProcList.add("com.redbend.vdmc");
		ignoreProcList.add("com.google.android.googlequicksearchbox");
		ignoreProcList.add("com.android.providers.telephony");
		ignoreProcList.add("com.android.server.telecom");
		ignoreProcList.add("com.android.systemui");
		ignoreProcList.add("android");
		ignoreProcList.add("com.android.mms.service");
		ignoreProcList.add("com.android.providers.settings");
		ignoreProcList.add("com.android.stk");		
		ignoreProcList.add("com.sec.android.app.launcher");
		
	}
	
	/**
	 * A non-null intent overwrites passApp, with null when it has no such extra; a null intent, as
	 * on a sticky restart, keeps the previous value, and any null then becomes "".
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if(intent != null)
			passApp = intent.getStringExtra("passApp");
		
		if(passApp == null)
			passApp = "";
		
		Reset();
		// Posts the legacy foreground notification, but only below API 18.
		start();
	}
	
	/**
	 * The receiver instance is kept in a field so onDestroy can unregister the same object.
	 */
	public void regeisterAction(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);  
        receiver = new MyBroadcastReceiver();  
        registerReceiver(receiver, filter);  

	}
	
	/**
	 * Starts the polling thread only when it is not running or the service was just created, so
	 * repeated start requests do not start it again while it runs.
	 */
	public void Reset(){
		if(!isRunning || create)
		{
			isRunning = true;
			create = false;
			myThread.start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// From API 26 the receivers start this service with startForegroundService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			startForeground(1, new Notification.Builder(this, TAG).setSmallIcon(R.drawable.ic_launcher).build());
		}
		// Calls Reset again after one second from a helper thread, in case the loop has stopped.
		new Thread(new Runnable()  
		{  
		    public void run()  
		    {  
		        try  
		        {  
		            Thread.sleep(1000);  
		            Reset();
		        }  
		        catch(Exception e)  
		        {  
		            e.printStackTrace();  
		        }  
		    }  
		}).start();

		// The base implementation calls onStart, which reads passApp and calls Reset and start,
		// and returns START_STICKY for current target levels, so the system recreates the service
		// after killing it.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients that bind get the stub whose start and pause toggle the legacy foreground
		// notification.
		return mBackgoundMediaPlayer;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		unregisterReceiver(br);
		unregisterReceiver(receiver);
		// Unless "start_applock" is false (default true), the service posts a request to start
		// itself again on the main thread, so it comes back after being destroyed.
		if(sharedPreferences.getBoolean("start_applock", true)){
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					Intent mainIntent = new Intent(AppStartListenerService.this, AppStartListenerService.class);
					startService(mainIntent);
				}
			});
		}
		super.onDestroy();
	}

	/**
	 * Returns the first process in list order whose importance is IMPORTANCE_FOREGROUND, or null
	 * when there is none.
	 */
	private RunningAppProcessInfo getForegroundApp() {
		ActivityManager.RunningAppProcessInfo result = null, info = null;
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while(i.hasNext()){
			info = i.next();
			if(info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				result = info;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True only when the current foreground process has the caller's process name and, when an
	 * activity is given, the top activity of that app's task equals it; otherwise it logs both
	 * sides and returns false.
	 */
	private boolean isStillActive(ActivityManager.RunningAppProcessInfo process, ComponentName activity) {
		boolean result = false;
		
		if(process == null){
			return false;
		}
		
		ActivityManager.RunningAppProcessInfo currentFg = getForegroundApp();
		ComponentName currentActivity = getActivityForApp(currentFg);
		if(currentFg != null && currentFg.processName.equals(process.processName) 
				&& (activity == null || currentActivity.compareTo(activity) == 0)){
			result = true;
		}
		else{
			 Log.i(TAG, "isStillActive returns false - CallerProcess: " + process.processName
					+ " CurrentProcess: "+ (currentFg == null ? "null":currentFg.processName)
					+ " CallerActivity:" + (activity == null?"null":activity.toString())
					+ " CurrentActivity: "+ (currentActivity == null?"null":currentActivity.toString()));
		}
		return result;
	}

	/**
	 * Scans up to 9999 running tasks and returns the top activity of the first task whose base
	 * activity's package equals the process name; this matches only apps running in a process
	 * named after their package.
	 */
	private ComponentName getActivityForApp(ActivityManager.RunningAppProcessInfo target) {
		if(target == null){
			return null;
		}
		
		ComponentName result = null;
		List<ActivityManager.RunningTaskInfo> l =am.getRunningTasks(9999);
		Iterator<ActivityManager.RunningTaskInfo> i = l.iterator(); 
		
		while(i.hasNext()){
			ActivityManager.RunningTaskInfo runningTask = i.next();
			if (runningTask.baseActivity.getPackageName().equals(target.processName)) {
				result = runningTask.topActivity;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * True when any running service, among up to 9999, runs in a process with this name; null or
	 * empty names give false without a query.
	 */
	private boolean isRunningService(String processname) {
		boolean result = false;
		if(processname == null || processname.isEmpty()){
			return false;
		}
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(9999);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while(i.hasNext()){
			ActivityManager.RunningServiceInfo info = i.next();
			if(info.process.equals(processname)){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public String getUninstallerActivity()
	{
		return UNInstalledAppDetails;
	}
	
	public String getUninstallerPackage()
	{
		return UNInstalledAppDetails_5;
	}
	
	/**
	 * On API 18 and above this does nothing, and the O+ notification from onStartCommand covers
	 * the foreground state.
	 */
	public void start() {
		if(sysVersion < Build.VERSION_CODES.JELLY_BEAN_MR2){
			sendNotification();
		}
	}
	
	/**
	 * Removes the legacy foreground notification, again only below API 18.
	 */
	public void pause() {
		if(sysVersion < Build.VERSION_CODES.JELLY_BEAN_MR2){
			stopForeground(true);
		}
	}
	
	/*
	 * Sends the notification, this is required to be a forground service
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification() {
	    // A notification with empty texts and icon 0, used only to hold foreground state.
	    Notification notification = new Notification(0, "", 0);
	    Context context = this;
	    CharSequence contentTitle = "";
	    CharSequence contentText = "";
	    notification.setLatestEventInfo(context, contentTitle, contentText, PendingIntent.getActivity(this, 0, new Intent(getPackageName()), 0));
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	  
	    startForeground(1, notification);
	}
	
	/**
	 * Lock mode index read by set: 0 locks at once, 1 allows 30 s after leaving, 2 allows 2 min, 3
	 * locks after a screen off and on; the default is 0.
	 */
	public int getTimeInterval(){
		return sharedPreferences.getInt("screenoff_outtime_position", 0);
	}
	
	/**
	 * When the foreground package differs from AppStartReceiver.lastPkg, stores the current time
	 * as the exit time of that previous package, e.g. leaving A for B writes
	 * "A-appexit_timeintevel", and then remembers B.
	 */
	public void saveTime(String current){
		try{
		if(!AppStartReceiver.lastPkg.equals(current))
		{
			sharedPreferences.edit().putLong(AppStartReceiver.lastPkg +"-"+ "appexit_timeintevel", System.currentTimeMillis()).commit();
			AppStartReceiver.lastPkg = current;
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Locks when the time since the stored exit exceeds inteval or the app has not been passed;
	 * e.g. exit at 100000, now 125000, inteval 30000 gives 25000, so a passed app stays open. A
	 * missing exit time reads as 0, so the gap is huge and the app locks.
	 */
	public void AppExitTimer(Context context,Intent intent,String name,long inteval)
	{
		long time = System.currentTimeMillis();
		long exitTime = sharedPreferences.getLong(name+"-"+"appexit_timeintevel", 0);
		boolean ispass = sharedPreferences.getBoolean(name +"-"+"app_pass", false);
		
		if(time - exitTime > inteval || !ispass)
		{
			// The pass flag is cleared before the lock shows, so the user must unlock again.
			sharedPreferences.edit().putBoolean(name +"-"+ "app_pass", false).commit();
			
			// This one package is not locked while KeepAliveReceiver.aio_applock is true.
			if(name.equals("lanbetra.toolbox.full")){
				if(!KeepAliveReceiver.aio_applock){
					startActivity(intent, context);
				}
			}					
			else
				startActivity(intent, context);
		}
	}
	
	/**
	 * Starts this service through the given context; the service is not restarted if already
	 * running, but onStartCommand runs again.
	 */
	public void StartService(Context context)
	{
		Intent i = new Intent();
		i.setClass(context, AppStartListenerService.class);
		
		context.startService(i);
	}
	
	/**
	 * Does nothing until a password is stored. Style 0 selects the digital lock (MainActivity),
	 * any other value the pattern lock, and the intent goes to LockWindowManager to show an
	 * overlay window rather than start an activity.
	 */
	public void startActivity(Intent intent, Context context){
		if (!sharedPreferences.getString("password", "").equals("")) {
			if(sharedPreferences.getInt(
					"password_stytle_position", 0)==0){
				intent.setClass(context, MainActivity.class);
			}else{
				intent.setClass(context, LockPatternActivity.class);
			}
			Log.i("startActivity", String.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK));
			Log.i("startActivity", getPackageManager().resolveActivity(intent, 0).toString());
			intent.putExtra("apps_type", "lock_app");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(sharedPreferences.getInt(
					"password_stytle_position", 0)==0){
				LockWindowManager.createDigitalWindow(context,intent);
			}else{
				LockWindowManager.createPatternWindow(context,intent);
			}
		}
	}
	
	/**
	 * Same choice of lock screen as startActivity, but it launches the activity itself;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context is a service, not an activity.
	 */
	public void startActivityUninstall(Intent intent, Context context){
		if (!sharedPreferences.getString("password", "").equals("")) {
			if(sharedPreferences.getInt(
					"password_stytle_position", 0)==0){
				intent.setClass(context, MainActivity.class);
			}else{
				intent.setClass(context, LockPatternActivity.class);
			}
			Log.i("startActivity", String.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK));
			Log.i("startActivity", getPackageManager().resolveActivity(intent, 0).toString());
			intent.putExtra("apps_type", "lock_app");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void createView(final Intent intnt) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmlp.gravity = Gravity.LEFT | Gravity.TOP;
        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.width = ViewGroup.LayoutParams.FILL_PARENT;// whole screen
        wmlp.height = ViewGroup.LayoutParams.FILL_PARENT;
        wmlp.format = PixelFormat.RGBA_8888;
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.digitalpass, null);
        // A copy, so the class and extras set in the callbacks do not change the caller's intent.
        final Intent intent = new Intent(intnt);
    	
        ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!sharedPreferences.getString("password", "").equals("")) {
					if(sharedPreferences.getInt(
							"password_stytle_position", 0)==0){
						intent.setClass(AppStartListenerService.this, MainActivity.class);
					}else{
						intent.setClass(AppStartListenerService.this, LockPatternActivity.class);
					}
					Log.i("startActivity", String.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK));
					Log.i("startActivity", getPackageManager().resolveActivity(intent, 0).toString());
					intent.putExtra("apps_type", "lock_app");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
        	
        });
        
        // Launches the lock screen after 2 s, even without a tap, if a password is then set.
        new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!sharedPreferences.getString("password", "").equals("")) {
					if(sharedPreferences.getInt(
							"password_stytle_position", 0)==0){
						intent.setClass(AppStartListenerService.this, MainActivity.class);
					}else{
						intent.setClass(AppStartListenerService.this, LockPatternActivity.class);
					}

					Log.i("startActivity", String.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK));
					Log.i("startActivity", getPackageManager().resolveActivity(intent, 0).toString());
					intent.putExtra("apps_type", "lock_app");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}}, 2000);
    }
	
	
	/**
	 * Adds a wrap-content overlay at the top-left corner that removes itself when tapped.
	 */
	private void createView() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams= new WindowManager.LayoutParams(
        	        1024,
        	        1024,
        	        2043,
        	        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        	        PixelFormat.TRANSLUCENT);  
        
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888;
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.digitalpass, null);
        ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(ll);
			}
        	
        });
        wm.addView(ll, wmParams);
    }
	
	/**
	 * Decides, for the package now in front, whether and how to lock it. It first rebinds the
	 * preferences and the alarm helper to the given context, then reads "<name>_locked"; an
	 * unlocked package only records the exit time of the previous one and restarts the service.
	 */
	public void set(Context context,Intent intent, String name){
		
		sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		appLock_Alarm = new AppLock_Alarm(context);
		
		if (sharedPreferences.getBoolean(name+"_locked", false)) { // 如果需要锁定
			// Each branch calls getTimeInterval again, so a mode changed between calls can make
			// none of them match.
			if(getTimeInterval() == 0)
			{
				if(name.equals("lanbetra.toolbox.full")){
					if(!KeepAliveReceiver.aio_applock){
						startActivity(intent, context);
					}
				}					
				else
					startActivity(intent, context);
				
			}	
			else if(getTimeInterval() == 3)
			{
				// Mode 3 locks only while "screen_off_on" is true; the screen-on receiver clears
				// it when the screen comes back within 10 ms of going off.
				if(sharedPreferences.getBoolean("screen_off_on", false))
				{
					boolean ispass = sharedPreferences.getBoolean(name +"-"+"app_pass", false);
	
					startActivity(intent, context);
				}
			}
			else if(getTimeInterval() == 1)
			{
				// 30*1000 ms grace period after the app was last left.
				AppExitTimer(context, intent, name, 30*1000L);
			}
			else if(getTimeInterval() == 2)
			{
				// 2*60*1000 = 120000 ms grace period.
				AppExitTimer(context, intent, name, 2*60*1000L);
			}
		}
		else// 如果不需要锁定
		{			
			saveTime(name);
			StartService(context);
		}
		
	}
	
	/**
	 * Same decision as set for the uninstaller, but modes 0 and 3 launch the lock activity
	 * directly, while modes 1 and 2 still go through AppExitTimer and so show the overlay.
	 */
	public void setUninstall(Context context,Intent intent, String name){
		
		sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		appLock_Alarm = new AppLock_Alarm(context);
		
		
		if (sharedPreferences.getBoolean(name+"_locked", false)) { // 如果需要锁定
			if(getTimeInterval() == 0)
			{
				if(name.equals("lanbetra.toolbox.full")){
					if(!KeepAliveReceiver.aio_applock){
						startActivityUninstall(intent, context);
					}
				}					
				else
					startActivityUninstall(intent, context);
				
			}	
			else if(getTimeInterval() == 3)
			{
				if(sharedPreferences.getBoolean("screen_off_on", false))
				{
					boolean ispass = sharedPreferences.getBoolean(name +"-"+"app_pass", false);
	
					startActivityUninstall(intent, context);
				}
			}
			else if(getTimeInterval() == 1)
			{
				AppExitTimer(context, intent, name, 30*1000L);
			}
			else if(getTimeInterval() == 2)
			{
				AppExitTimer(context, intent, name, 2*60*1000L);
			}
		}
		else// 如果不需要锁定
		{			
			saveTime(name);
			StartService(context);
		}
		
	}
	
	/**
	 * Uses the application context, so the window manager does not depend on this service's own
	 * context.
	 */
	private WindowManager getWindowManager() {
        return (WindowManager)
                getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    } 

	
    /**
     * Adds a full-screen, non-focusable lock layout as an overlay; any exception from building or
     * adding it is printed and ignored.
     */
    private void showLockView(Intent intnt) {
        try {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmlp.gravity = Gravity.LEFT | Gravity.TOP;
            wmlp.x = 0;
            wmlp.y = 0;
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.format = PixelFormat.RGBA_8888;
            LinearLayout lockLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.digitalpass, null);
            getWindowManager().addView(lockLayout, wmlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
	/**
	 * Polling loop. lastPackage and lastTopName hold what was in front on the last pass, so a lock
	 * message goes out only when the foreground changes, not on every poll.
	 */
	class MyThread extends Thread{
		String lastPackage  = "";
		
		String lastTopName = "";
		
		public void run() {

			synchronized (syncObject) {
				while (isRunning) {
					// When passApp is null, the loop skips detection and only sleeps.
					if (passApp != null) {
						 
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//android 5
							try {
								UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
								long endTime = System.currentTimeMillis();
								// Looks back 60000 ms; the daily interval only picks which stats
								// buckets the system returns.
								long beginTime = endTime - 60000;
								List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);      // 获取 applist
							    if(stats != null) {
					                // Keyed by last-used time, so the last key is the app used
					                // most recently: A at 1000 and B at 2000 give B. Two apps with
					                // the same timestamp keep only the later one in list order.
					                SortedMap<Long,UsageStats> mySortedMap = new TreeMap< >();
					                for (UsageStats usageStats : stats) {
					                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					                }
					                if(mySortedMap != null && !mySortedMap.isEmpty()) {
					                	String tempName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
					                	 
										// When the package now in front is not locked, any lock
										// window of the current style is removed, so leaving a
										// locked app dismisses its overlay.
										if (!sharedPreferences.getBoolean(tempName + "_locked", false)) {
											if (sharedPreferences.getInt("password_stytle_position",0) == 0) {
												LockWindowManager.removeDigitalWindow(getApplicationContext());
											} else {
												LockWindowManager.removePatternWindow(getApplicationContext());
											}
										}
										// A normal lock check goes out only for a new package that
										// is not this app, not passApp and not the uninstaller.
										if (!tempName.equals(getPackageName()) && lastPackage != null && !lastPackage.equals(tempName)
												&& !tempName.equals(passApp) && !tempName.equals(getUninstallerPackage())) {
											Message msg = handler.obtainMessage(HANDLE_JUMP);
											Bundle bundle = new Bundle();
											bundle.putString("name", tempName);
											msg.setData(bundle);
											handler.sendMessage(msg);
										} else if (tempName.equals(getUninstallerPackage()) && lastTopName != null && !lastTopName.equals(tempName)
												&& !tempName.equals(passApp)) {
											Message msg = handler.obtainMessage(HANDLE_JUMP_UNINSTALL);
											Bundle bundle = new Bundle();
											bundle.putString("name", tempName);
											bundle.putInt("id", -1);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
										// Both trackers are updated on every pass, even when no
										// message was sent.
										lastTopName = tempName;
										lastPackage = tempName;
										 
					                }
			 
					            } 

							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}else if(sysVersion >= Build.VERSION_CODES.LOLLIPOP){//android 5.0
							//判断app是否为前进程
							try {
								RunningAppProcessInfo currentInfo = null;
								// Value of the hidden processState field that this branch takes as
								// the process in front.
								int START_TASK_TO_FRONT = 2;
								// processState is not public, so it is read by reflection; a
								// lookup failure goes to the outer catch, and a failed read for
								// one process leaves state null and skips it.
								Field field = RunningAppProcessInfo.class.getDeclaredField("processState");
								ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);	
								List<RunningAppProcessInfo> appList = am.getRunningAppProcesses(); 
								for (RunningAppProcessInfo app : appList) {
								    if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
								    && app.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
										Integer state = null;
										try {
										    state = field.getInt(app);
										} catch (Exception e) {
										    e.printStackTrace();
										}
										if (state != null && state == START_TASK_TO_FRONT) {
										    currentInfo = app;
										    break;
										}
								      }
								}
								if ((currentInfo != null) && (currentInfo.pkgList != null)) {
									// A process can host several packages; each is checked in turn
									// and lastPackage ends as the last one in pkgList.
									for (String tempName : currentInfo.pkgList) {
										
										if (!sharedPreferences.getBoolean(tempName + "_locked", false)) {
											if (sharedPreferences.getInt("password_stytle_position",0) == 0) {
												LockWindowManager.removeDigitalWindow(getApplicationContext());
											} else {
												LockWindowManager.removePatternWindow(getApplicationContext());
											}
										}
										if (!tempName.equals(getPackageName()) && lastPackage != null && !lastPackage.equals(tempName)
												&& !tempName.equals(passApp) && !currentInfo.processName.equals(getUninstallerPackage())) {
											Message msg = handler.obtainMessage(HANDLE_JUMP);
											Bundle bundle = new Bundle();
											bundle.putString("name", tempName);
											msg.setData(bundle);
											handler.sendMessage(msg);
										} else if (currentInfo.processName.equals(getUninstallerPackage()) && lastTopName != null
												&& !lastTopName.equals(currentInfo.processName) && !currentInfo.processName.equals(passApp)) {
											Message msg = handler.obtainMessage(HANDLE_JUMP_UNINSTALL);
											Bundle bundle = new Bundle();
											bundle.putString("name", currentInfo.processName);
											// This branch sends the process id as "id".
											bundle.putInt("id", currentInfo.pid);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
										lastTopName = currentInfo.processName;
										lastPackage = tempName;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{//低版本系统
							 
							// Asks only for the top task; the list is kept in rtinfos for the
							// screen-on receiver.
							rtinfos = am.getRunningTasks(1);
							if (rtinfos.size() > 0 ) {
								RunningTaskInfo info = rtinfos.get(0);
								String tempName = info.topActivity.getPackageName();
								
								if(sharedPreferences.getBoolean(tempName+"_locked", false)==false){
									if(sharedPreferences.getInt("password_stytle_position", 0)==0){
										LockWindowManager.removeDigitalWindow(getApplicationContext());
									}else{
										LockWindowManager.removePatternWindow(getApplicationContext());
									}
								}
								if (!tempName.equals(getPackageName()) && lastPackage != null && !lastPackage.equals(tempName)
										&& !tempName.equals(passApp) && !info.topActivity.getClassName().equals(getUninstallerActivity())) {
									try {
										// Waits 50 ms before posting the lock check.
										Thread.sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Message msg = handler.obtainMessage(HANDLE_JUMP);
									Bundle bundle = new Bundle();
									bundle.putString("name", tempName);
									bundle.putInt("id", info.id);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else if (info.topActivity.getClassName().equals(getUninstallerActivity()) && lastTopName != null
										&& !lastTopName.equals(info.topActivity.getClassName()) && !info.topActivity.getClassName().equals(passApp)) {
									Message msg = handler.obtainMessage(HANDLE_JUMP_UNINSTALL);
									Bundle bundle = new Bundle();
									bundle.putString("name",info.topActivity.getClassName());
									bundle.putInt("id", info.id);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
								 
								// lastTopName holds a class name here, while the newer branches
								// store a package or process name.
								lastTopName = info.topActivity.getClassName();
								lastPackage = tempName;
							}
						}
					}
					// passApp stays null until the first start; the loop still sleeps between polls.
					try {
						// 500 ms poll interval, so a lock check starts up to about half a second
						// after a switch, plus the Handler delay.
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}

	/**
	 * Binder stub that holds the service only weakly, so an open binding does not keep a destroyed
	 * service in memory; get() then returns null.
	 */
	static class BackgoundMediaPlayerIn extends BackgoundMediaPlayer.Stub {
		// 当前会使用service对象
		WeakReference<AppStartListenerService> mService;

		public BackgoundMediaPlayerIn(AppStartListenerService mediaPlayerService) {
			mService = new WeakReference<AppStartListenerService>(mediaPlayerService);
		}

		@Override
		public void start() throws RemoteException {
			mService.get().start();
		}

		@Override
		public void pause() throws RemoteException {
			mService.get().pause();
		}

	}

	/**
	 * Created while the service object is constructed, passing this before onCreate has run.
	 */
	BackgoundMediaPlayerIn mBackgoundMediaPlayer = new BackgoundMediaPlayerIn(this);
	
	/**
	 * Message codes for the lock check and the uninstaller check sent by MyThread.
	 */
	public final int HANDLE_JUMP = 0;
	public final int HANDLE_JUMP_UNINSTALL = 1;
	
	/**
	 * Created with the service on the main thread, so it handles messages on the main looper,
	 * where set can add lock windows.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case HANDLE_JUMP:
			{
				Log.i(TAG, "Enter jump");
				 String tempName =  msg.getData().getString("name");
				 Intent intent = new Intent();
				 // The package name travels in the intent as "name" so the lock screen knows which
				 // app it guards.
				 intent.putExtra("name",tempName);
				 set(AppStartListenerService.this,intent,tempName);
				 
				 break;
			}
			case HANDLE_JUMP_UNINSTALL:
			{
				 String tempName =  msg.getData().getString("name");
				 // -1 from the usage-stats path, a pid or a task id from the other branches.
				 int id =  msg.getData().getInt("id");
				 Intent intent = new Intent();
				 intent.putExtra("name",tempName);
				 intent.putExtra("id", id);
				 setUninstall(AppStartListenerService.this,intent,tempName);				 
				 break;
			}
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver br = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();

			if(action.equals(Intent.ACTION_SCREEN_ON))
			{
				// Time stored by the screen-off branch below; 0 if the screen was never turned off
				// since install.
				long screenOffTime = sharedPreferences.getLong("current_time", 0);

				// Within 10 ms the off/on is treated as no real screen-off: "screen_off_on" is
				// cleared and, in mode 3, the alarm is cancelled.
				if(System.currentTimeMillis() - screenOffTime < 10){
					sharedPreferences.edit().putBoolean("screen_off_on", false).commit();
					if(getTimeInterval() == 3)
					{
						appLock_Alarm.cancelStartScreenAlarm();
					}
				}
				else if(getTimeInterval() == 3)
				{
					try {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//android 5

							UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
							long endTime = System.currentTimeMillis();
							long beginTime = endTime - 60000;

							List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);      // 获取 applist

							if(stats != null) {
								SortedMap<Long,UsageStats> mySortedMap = new TreeMap<>();
								for (UsageStats usageStats : stats) {
									mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
								}
								if(mySortedMap != null && !mySortedMap.isEmpty()) {
									String tempName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

									Intent lockIntent = new Intent();
									lockIntent.putExtra("name", tempName);
									lockIntent.putExtra("id", -1);
									set(AppStartListenerService.this, lockIntent, tempName);
								}
								// Returns once usage stats were read, whether or not a package was
								// found.
								return;
							}
						} else {
							// Reuses the task list from the latest pre-Lollipop poll; an exception
							// here is caught and printed below.
							RunningTaskInfo info = rtinfos.get(0);
							String tempName = info.topActivity.getPackageName();

							Intent lockIntent = new Intent();
							lockIntent.putExtra("name", tempName);
							lockIntent.putExtra("id", info.id);
							set(AppStartListenerService.this, lockIntent, tempName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			//当锁屏
			else if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				// Saves the screen-off time, read again on the next screen-on.
				sharedPreferences.edit().putLong("current_time", System.currentTimeMillis()).commit();

				if(getTimeInterval() == 3)
				{
					// In mode 3 an alarm is registered through AppLock_Alarm; the screen-on branch
					// cancels it when the screen returns at once.
					appLock_Alarm.regeistStartScreenAlarm(0);
				}
			}
		}
	};
    
     

}
