/*
 * Settings screen for the lock, where each row toggles or opens a setting kept in the
 * package-named preferences file. initData finds the views, wires the clicks and paints toggle
 * images and enabled or greyed rows from the saved flags. onResume refreshes the lock-delay and
 * password-style labels, which other screens change. Turning "start_applock" off stops the
 * listener service and greys the protection and lock-delay rows; turning it on starts the service
 * and re-enables them. The invisible-pattern row is enabled only when the password-style index is
 * non-zero, and this is checked again when the style picker returns.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.d.ProUtils;
import com.lanbetra.applock_plug_in.util.PollingUtils;

public class SecurityissueActivity extends Activity implements View.OnClickListener {
	LinearLayout linearLayout_changepass, linearLayout_security;
	LinearLayout linearLayout_startapplock, linearLayout_setting_title,
			linearLayout_screenoff, linearLayout_protection_ll;
	LinearLayout linearLayout_password_stytle, linearLayout_review;
	ImageView imageView_applock;
	SharedPreferences sharedPreferences;
	String[] screenoff_lock_array;
	private ImageView pattern_invisible_iv;
	private LinearLayout pattern_invisible_ll;

	/**
	 * Category and labels sent to BaseTrack when the invisible-pattern toggle flips.
	 */
	private final String CAT_STRING = "invisible pattern";
	private final String ON_STRING = "on";
	private final String OFF_STRING = "off";
	
	public SecurityissueActivity() {
	}

	TextView textView_screenoff, textView_passstytle, pattern_txt_tv, pattern_summary_tv;
	String[] pass_stytle_array;
	ImageView imageView_protection_iv;

	TextView protection_txt_tv,screenoff_txt_tv,protecion_summary_txt_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_setting);
		sharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		screenoff_lock_array = getResources().getStringArray(
				R.array.screenoff_lock_array);
		pass_stytle_array = getResources().getStringArray(R.array.pass_sytle_array);
		// initData must run here because onResume, which follows, uses the text views it assigns.
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ads are pulled only for non-pro users. Every start is also reported to BaseTrack under
		// this class's simple name.
		if (!ProUtils.isPro(this)) {
			AdHelper.getInstance(this).pull();
		}
		BaseTrack.get(getApplicationContext()).onStart(SecurityissueActivity.class.getSimpleName());
	}
	
	@Override
	protected void onResume() {
		// Saved indexes are used directly as array positions, so each stored value must lie within
		// its array. With nothing saved, the index-0 labels are shown. Reading here picks up a
		// choice just made in ScreenOff_OutTime.
		int screenoff_position = sharedPreferences.getInt(
				"screenoff_outtime_position", 0);
		textView_screenoff.setText(screenoff_lock_array[screenoff_position]);
		int stytle_position = sharedPreferences.getInt("password_stytle_position", 0);
		textView_passstytle.setText(pass_stytle_array[stytle_position]);
		super.onResume();
	}

	public void initData() {
		pattern_txt_tv = (TextView) findViewById(R.id.pattern_txt_tv);
		protection_txt_tv = (TextView) findViewById(R.id.protection_txt_tv);
		screenoff_txt_tv = (TextView) findViewById(R.id.screenoff_txt_tv);
		protecion_summary_txt_tv = (TextView) findViewById(R.id.protecion_summary_txt_tv);
		pattern_summary_tv = (TextView) findViewById(R.id.pattern_summary_tv);
		linearLayout_changepass = (LinearLayout) findViewById(R.id.changepassword_ll);
		linearLayout_changepass.setOnClickListener(this);
		linearLayout_security = (LinearLayout) findViewById(R.id.securityissue_ll);
		linearLayout_security.setOnClickListener(this);
		linearLayout_startapplock = (LinearLayout) findViewById(R.id.start_applock_ll);
		linearLayout_startapplock.setOnClickListener(this);
		imageView_applock = (ImageView) findViewById(R.id.image_start_applock);
		linearLayout_setting_title = (LinearLayout) findViewById(R.id.linear_setting_title);
		linearLayout_setting_title.setOnClickListener(this);

		linearLayout_screenoff = (LinearLayout) findViewById(R.id.screenoff_teral_ll);
		linearLayout_screenoff.setOnClickListener(this);
		textView_screenoff = (TextView) findViewById(R.id.screen_off_text);
		textView_passstytle = (TextView) findViewById(R.id.pass_stytle_text);
		linearLayout_password_stytle = (LinearLayout) findViewById(R.id.password_stytle_ll);
		linearLayout_password_stytle.setOnClickListener(this);
		linearLayout_review = (LinearLayout) findViewById(R.id.review_ll);
		linearLayout_review.setOnClickListener(this);
		linearLayout_protection_ll = (LinearLayout) findViewById(R.id.start_protection_ll);
		linearLayout_protection_ll.setOnClickListener(this);
		imageView_protection_iv = (ImageView) findViewById(R.id.image_protection_applock);
		// app_protection defaults to true, so the toggle shows on until the user turns it off.
		if (sharedPreferences.getBoolean("app_protection", true)) {
			imageView_protection_iv.setImageResource(R.drawable.button_on);
		} else {
			imageView_protection_iv.setImageResource(R.drawable.button_off);
		}

		pattern_invisible_ll = (LinearLayout) findViewById(R.id.pattern_noline_ll);
		pattern_invisible_iv = (ImageView) findViewById(R.id.pattern_noline_iv);
		if (sharedPreferences.getBoolean("pattern_invisible", false)) {
			pattern_invisible_iv
					.setImageResource(R.drawable.button_on);
		} else {
			pattern_invisible_iv
					.setImageResource(R.drawable.button_off);
		}
		pattern_invisible_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The stored value decides the direction: true is set to false and tracked as
				// "off", otherwise it is set to true and tracked as "on". This keeps the image,
				// the preference and the event in step.
				if (sharedPreferences.getBoolean("pattern_invisible",
						false)) {
					pattern_invisible_iv
							.setImageResource(R.drawable.button_off);
					sharedPreferences.edit()
							.putBoolean("pattern_invisible", false).commit();
					BaseTrack
							.get(getApplicationContext())
							.trackEvent(
									CAT_STRING,
									OFF_STRING);
				} else {
					pattern_invisible_iv
							.setImageResource(R.drawable.button_on);
					sharedPreferences.edit()
							.putBoolean("pattern_invisible", true).commit();
					BaseTrack.get(getApplicationContext())
							.trackEvent(
									CAT_STRING,
									ON_STRING);
				}

			}
		});
		// Style index 0 disables the invisible-pattern row and greys its texts. Any other index
		// enables it with a black title and a 0xff666666 summary. The same block runs again in
		// onActivityResult.
		int position = sharedPreferences.getInt("password_stytle_position", 0);
		if(position == 0)
		{
			pattern_invisible_ll.setClickable(false);
			pattern_txt_tv.setTextColor(Color.GRAY);
			pattern_summary_tv.setTextColor(Color.GRAY);
		}
		else
		{
			pattern_invisible_ll.setClickable(true);
			pattern_txt_tv.setTextColor(Color.BLACK);
			pattern_summary_tv.setTextColor(0xff666666);
		}
	
		// The lock switch defaults to on, and its state decides whether the protection and
		// lock-delay rows start enabled.
		if (sharedPreferences.getBoolean("start_applock", true)) {

			imageView_applock.setImageResource(R.drawable.button_on);
			setClickColor();
		} else {
			imageView_applock.setImageResource(R.drawable.button_off);
			setUnClickColor();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_setting_title: {
			finish();
			break;
		}
		case R.id.start_applock_ll: {
			// Turning the lock off stops the running AppStartListenerService. It also calls
			// PollingUtils.stopPollingService for the same class with tag "33", then greys the
			// dependent rows.
			if (sharedPreferences.getBoolean("start_applock", true)) {
				sharedPreferences.edit().putBoolean("start_applock", false)
						.commit();
				imageView_applock.setImageResource(R.drawable.button_off);
				Intent mainIntent = new Intent(this,
						AppStartListenerService.class);
				stopService(mainIntent);
				PollingUtils.stopPollingService(this,
						AppStartListenerService.class, "33");
				setUnClickColor();
			} else {
				// Turning the lock on starts AppStartListenerService directly and re-enables the
				// dependent rows.
				sharedPreferences.edit().putBoolean("start_applock", true)
						.commit();
				imageView_applock.setImageResource(R.drawable.button_on);
				Intent mainIntent = new Intent(this,
						AppStartListenerService.class);
				startService(mainIntent);
				setClickColor();
			}
			break;
		}
		case R.id.start_protection_ll: {
			// The uninstaller lock key and app_protection are always flipped together, so they
			// never disagree. The key is the one the lock screens set on this API level.
			String uninstaller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "com.android.packageinstaller_locked"
					: "com.android.packageinstaller.UninstallerActivity_locked";
			if (sharedPreferences.getBoolean("app_protection", true)) {
				sharedPreferences
						.edit()
						.putBoolean(
								uninstaller,
								false).commit();
				imageView_protection_iv.setImageResource(R.drawable.button_off);
				sharedPreferences.edit().putBoolean("app_protection", false)
						.commit();
			} else {
				sharedPreferences
						.edit()
						.putBoolean(
								uninstaller,
								true).commit();
				imageView_protection_iv.setImageResource(R.drawable.button_on);
				sharedPreferences.edit().putBoolean("app_protection", true)
						.commit();
			}
			break;
		}
		// Opens the lock-delay picker; its choice is shown when onResume runs on return.
		case R.id.screenoff_teral_ll: {
			Intent intent = new Intent(SecurityissueActivity.this,
					ScreenOff_OutTime.class);
			startActivity(intent);
			break;
		}
		case R.id.password_stytle_ll: {
			Intent it = new Intent(SecurityissueActivity.this,
					PasswordStytleActivity.class);
			// Request code 0 is the one onActivityResult checks to refresh the invisible-pattern
			// row.
			startActivityForResult(it, 0);

			break;
		}
		case R.id.changepassword_ll: {
			Intent intent = new Intent();
			intent.putExtra("type_change", "changepassword");
			// The change-password screen follows the saved style: index 0 opens MainActivity and
			// anything else opens LockPatternActivity. Both get "type_change" set to
			// "changepassword".
			if(sharedPreferences.getInt("password_stytle_position", 0) == 0)
			{
				intent.setClass(this, MainActivity.class);
			}
			else {
			intent.setClass(this, LockPatternActivity.class);
			}
			startActivity(intent);
			break;
		}
		case R.id.securityissue_ll: {
			Intent intent = new Intent();
			intent.putExtra("changequestion", "changequestion");
			intent.setClass(this, QuestionActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.review_ll: {
			// Opens the review URL from resources in whichever app handles ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.review_url))));
			
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 0 the style is re-read from preferences whatever the resultCode or
		// data, so any return from the picker refreshes the row.
		if(requestCode==0)
		{
			int position = sharedPreferences.getInt("password_stytle_position", 0);
			if(position == 0)
			{
				pattern_invisible_ll.setClickable(false);
				pattern_txt_tv.setTextColor(Color.GRAY);
				pattern_summary_tv.setTextColor(Color.GRAY);
			}
			else
			{
				pattern_invisible_ll.setClickable(true);
				pattern_txt_tv.setTextColor(Color.BLACK);
				pattern_summary_tv.setTextColor(0xff666666);
			}
		}
	}

	/**
	 * Enables the protection and lock-delay rows and restores their black titles and 0xff666666
	 * secondary text. The invisible-pattern row is handled separately by the style check.
	 */
	public void setClickColor() {
		linearLayout_protection_ll.setClickable(true);
		linearLayout_screenoff.setClickable(true);
		protection_txt_tv.setTextColor(Color.BLACK);
		screenoff_txt_tv.setTextColor(Color.BLACK);
		textView_screenoff.setTextColor(0xff666666);
		protecion_summary_txt_tv.setTextColor(0xff666666);
	}

	/**
	 * Counterpart of setClickColor: disables the same two rows and greys all four of their texts.
	 */
	public void setUnClickColor() {
		linearLayout_protection_ll.setClickable(false);
		linearLayout_screenoff.setClickable(false);
		protection_txt_tv.setTextColor(Color.GRAY);
		screenoff_txt_tv.setTextColor(Color.GRAY);
		textView_screenoff.setTextColor(Color.GRAY);
		protecion_summary_txt_tv.setTextColor(Color.GRAY);
	}
}
