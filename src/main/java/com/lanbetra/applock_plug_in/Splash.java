/*
 * Launch screen with no layout that starts or cancels the background service according to
 * "start_applock", then opens the next screen and finishes. Without the permission checked by
 * PermissionUtil it opens RecommendLockActivity. Otherwise the saved password style picks
 * MainActivity for index 0 or LockPatternActivity for any other index.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanbetra.applock_plug_in.activity.LockPatternActivity;
import com.lanbetra.applock_plug_in.activity.MainActivity;
import com.lanbetra.applock_plug_in.activity.RecommendLockActivity;
import com.lanbetra.applock_plug_in.d.ProUtils;
import com.lanbetra.applock_plug_in.service.PrivacyService;
import com.lanbetra.applock_plug_in.util.PermissionUtil;
import com.lanbetra.applock_plug_in.util.PollingUtils;

public class Splash extends Activity {
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Services are set up before routing, so they run even when the permission screen is
		// shown.
		setupService();
		RoolingService();
		if (!PermissionUtil.hasPermission(this)) {
			startActivity(new Intent(this, RecommendLockActivity.class).putExtra("isHasPermission", false));
			finish();
		}
		else if (sharedPreferences.getInt("password_stytle_position", 0) == 0) {
			Splash.this.startActivity(new Intent(Splash.this, MainActivity.class));
			finish();
		}
		else
		{
			Splash.this.startActivity(new Intent(Splash.this, LockPatternActivity.class));
			finish();
		}
		// finish() does not end onCreate, so this check still runs after every route.
		checkPro();
	}
	
	public void checkPro() {
		if(!ProUtils.isPro(this))
		{
			sendBroadcast(new Intent("com.pro.provider"));
		}
	}

	private void setupService() {
		if (sharedPreferences.getBoolean("start_applock", true)) {
			Intent intent = new Intent();
			intent.setClass(this, PrivacyService.class);
			startService(intent);
		}
	}

	public void RoolingService() {
		if (sharedPreferences.getBoolean("start_applock", true)) {
			// With the lock on, polling for PrivacyService starts with interval argument 120 and
			// tag "33". With it off, polling under the same tag is stopped.
			PollingUtils.startPollingService(this, 120,
					PrivacyService.class, "33");
		} else {
			PollingUtils.stopPollingService(this, PrivacyService.class,
					"33");
		}

	}
}
