/*
 * On a screenoff_alarm broadcast, sets screen_off_on in the package-named preferences and starts
 * AppStartListenerService unless start_applock is false.
 */
package com.lanbetra.applock_plug_in;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Alarm_Receiver extends BroadcastReceiver {
	
	Context context;
	SharedPreferences sharedPreferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context=context;
		
		sharedPreferences=context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		if(intent.getAction().equals("screenoff_alarm")){
			// commit() writes synchronously, so the flag is stored before startService is called.
			sharedPreferences.edit().putBoolean("screen_off_on",true).commit();
			setupService(context);
		}
	}
	
	private void setupService(Context context){
		
		// A missing key defaults to true, so the service starts until start_applock is stored as
		// false.
		if(sharedPreferences.getBoolean("start_applock",true)){
			
			Intent service = new Intent();
			service.setClass(context, AppStartListenerService.class);
			context.startService(service);
			
		}
	}

}
