/*
 * Runs a four-digit PIN keypad, inflated into this LinearLayout, whose behaviour is chosen by the
 * extras of the Intent given to the constructor. The constructor finds the views, sets the title
 * from those extras or from whether a password is stored, shows the target app's icon and label,
 * and sets the installer-lock flags. Each digit tap goes through onClick, which checks the static
 * errorCount, and then through cofingPassword. cofingPassword appends the digit with LengthCheck
 * and, once four digits are in, either checks them against the "password" preference or stores
 * them. The fields digitalpass, firstPassword and isture carry the entry state from one tap to the
 * next.
 */
package com.lanbetra.applock_plug_in;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

public class FloatWindowDigitalView extends LinearLayout implements
		View.OnClickListener {

	SharedPreferences sharedPreferences;

	ImageView password_text1, password_text2, password_text3, password_text4;

	LinearLayout deletet_btn, fanhui_btn, linearLayout_pass_title;

	TextView digital_text1, digital_text2, digital_text3, digital_text4,
			digital_text5, digital_text6, digital_text7, digital_text8,
			digital_text9, text_password_title, text_forgetpassword;

	TextView digital_text0;

	/**
	 * digitalpass holds the digits typed so far, from zero to four characters. firstPassword holds
	 * the first complete entry while a matching second entry is awaited.
	 */
	String digitalpass = "", firstPassword = "";

	private WindowManager windowManager;

	Context context;

	private WindowManager.LayoutParams mParams;

	private LinearLayout digitalWindowLayout;

	public static int windowViewWidth;

	public static int windowViewHeight;

	/**
	 * isture is false while the first of two entries is expected. It becomes true once
	 * firstPassword is captured, and goes back to false on a mismatch.
	 */
	boolean isture;

	String apps_type, apps_tpye_forgetpass, changepassword, forgetpassword,
			password_stytle_change, password_stytle_change_pattern,
			password_stytle_position, xiugai;

	Intent intent;
	
	/**
	 * errorCount is static, so every instance of this view in the process shares it. onClick
	 * refuses digits once it is above 4, and a Handler resets it 30 seconds after it reaches 5.
	 */
	static int errorCount =0;
	
	String packename;
	
	ImageView imageView;
	
	TextView textView;

	public FloatWindowDigitalView(Context context, Intent intent) {
		super(context);
		this.context = context;
		// The extras are later read from this copy through this.intent, while the constructor
		// reads packename from the parameter.
		this.intent = new Intent(intent);

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater.from(context).inflate(R.layout.digitalpass, this);

		digitalWindowLayout = (LinearLayout) findViewById(R.id.digital_window_layout);

		sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		
		// ininView must run before initData, because initData writes to text_forgetpassword and
		// text_password_title, which ininView looks up.
		ininView();

		// packename must be set before initAppInfo, which passes it to getApplicationInfo.
		packename = intent.getStringExtra("name");
		
		initData();
		
		imageView = (ImageView) findViewById(R.id.app_icon);
		textView = (TextView) findViewById(R.id.app_text);
		
		// This runs after imageView and textView are assigned, since initAppInfo writes into both.
		initAppInfo();
		
		setInstalDatail();
	}
	
	/**
	 * This runs only when "app_protection" is set, and that key defaults to true. It then marks a
	 * package-installer key as locked: the package-level key on Lollipop and later, the
	 * UninstallerActivity key before that. Both keys follow the same "<name>_locked" form that
	 * ToMainLaunch reads.
	 */
	public void setInstalDatail(){
		
		if(sharedPreferences.getBoolean("app_protection", true)){
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				sharedPreferences.edit().putBoolean("com.android.packageinstaller_locked", true).commit();
			}else{
				sharedPreferences.edit().putBoolean("com.android.packageinstaller.UninstallerActivity_locked", true).commit();
			}
		}
		
	}
	

	/**
	 * Picks the title and the forget-password link. The link is shown only when
	 * "boolean_forgetword" is true. With extras, every recognised extra sets a title in turn, so
	 * the last match wins: if both xiugai and apps_type are set, the "put password" title from
	 * apps_type stays. With no extras, the title depends only on whether a non-empty password is
	 * stored.
	 */
	public void initData() {

		if (getBoolean_Sharepre("boolean_forgetword",false)) {
			// Html.fromHtml turns the <U> tags into an underline, so the text looks like a link.
			String forgetLink = "<U>" + getTextView(R.string.forget_password)
					+ "</U>";
			text_forgetpassword.setText(Html.fromHtml(forgetLink));
		} else {
			setTextView(text_forgetpassword, "");
		}

		Bundle bundle = this.intent.getExtras();

		if (bundle != null) {

			apps_type = intent.getStringExtra("apps_type");
			
			changepassword = intent.getStringExtra("type_change");

			forgetpassword = intent.getStringExtra("type_forget");

			password_stytle_change = intent
					.getStringExtra("password_stytle_change");
			
			password_stytle_change_pattern = intent.getStringExtra("password_stytle_change_pattern");

			password_stytle_position = intent
					.getStringExtra("password_stytle_position");

			apps_tpye_forgetpass = intent.getStringExtra("apps_tpye_forgetpass");
			
			xiugai = intent.getStringExtra("xiugai");

			Log.i("MainActivity", "start to lock!!!" + apps_type);

			if (xiugai != null && xiugai.equals("xiugai")) {
				FirstPut_Password();
			}
			
			if(password_stytle_change_pattern != null && password_stytle_change_pattern.equals("password_stytle_change_pattern")){
				FirstPut_Password();
			}

			if (password_stytle_change != null
					&& password_stytle_change.equals("password_stytle_change")) {
				ConfingPut_Password();

			}

			if (changepassword != null
					&& bundle.getString("type_change").equals("changepassword")) {
				ConfingPut_Password();

			}

			if (forgetpassword != null
					&& bundle.getString("type_forget").equals("forgetpassword")) {
				FirstPut_Password();

			}

			// Any non-null apps_type gets the "put password" title, but cofingPassword acts only
			// on the value "lock_app".
			if (apps_type != null ) {

				ConfingPut_Password();

			}

		} else {

			if (!getString_SharePreferneces("password", "").equals(""))
			{
				ConfingPut_Password();
			} else {
				FirstPut_Password();
			}

		}

	}

	/**
	 * This also blanks the forget-password link, so the link never shows while a new password is
	 * being entered.
	 */
	public void FirstPut_Password() {
		setTextView(text_password_title, getTextView(R.string.first_put_password));
		setTextView(text_forgetpassword, "");
	}

	public void ConfingPut_Password() {
		setTextView(text_password_title, getTextView(R.string.put_password));

	}

	public void SecondPut_Password() {
		setTextView(text_password_title,getTextView(R.string.second_put_password));
	}

	public void setTextView(TextView textView, String text) {
		textView.setText(text);
	}

	public String getTextView(int resId) {
		return getResources().getString(resId);

	}

	public void ininView() {
		password_text1 = (ImageView) findViewById(R.id.password_text1);
		password_text2 = (ImageView) findViewById(R.id.password_text2);
		password_text3 = (ImageView) findViewById(R.id.password_text3);
		password_text4 = (ImageView) findViewById(R.id.password_text4);

		digital_text1 = (TextView) findViewById(R.id.digitalpass_text1);
		digital_text1.setOnClickListener(this);

		digital_text2 = (TextView) findViewById(R.id.digitalpass_text2);
		digital_text2.setOnClickListener(this);

		digital_text3 = (TextView) findViewById(R.id.digitalpass_text3);
		digital_text3.setOnClickListener(this);

		digital_text4 = (TextView) findViewById(R.id.digitalpass_text4);
		digital_text4.setOnClickListener(this);

		digital_text5 = (TextView) findViewById(R.id.digitalpass_text5);
		digital_text5.setOnClickListener(this);

		digital_text6 = (TextView) findViewById(R.id.digitalpass_text6);
		digital_text6.setOnClickListener(this);

		digital_text7 = (TextView) findViewById(R.id.digitalpass_text7);
		digital_text7.setOnClickListener(this);

		digital_text8 = (TextView) findViewById(R.id.digitalpass_text8);
		digital_text8.setOnClickListener(this);

		digital_text9 = (TextView) findViewById(R.id.digitalpass_text9);
		digital_text9.setOnClickListener(this);

		digital_text0 = (TextView) findViewById(R.id.digitalpass_text0);
		digital_text0.setOnClickListener(this);

		text_password_title = (TextView) findViewById(R.id.text_password_title);

		text_forgetpassword = (TextView) findViewById(R.id.text_forgetpassword);
		text_forgetpassword.setOnClickListener(this);

		fanhui_btn = (LinearLayout) findViewById(R.id.fanhui_text);
		fanhui_btn.setOnClickListener(this);

		deletet_btn = (LinearLayout) findViewById(R.id.delete_text);
		deletet_btn.setOnClickListener(this);

		linearLayout_pass_title = (LinearLayout) findViewById(R.id.linear_password_title);
		linearLayout_pass_title.setOnClickListener(this);

	}

	/**
	 * Only the dot matching the current length is lit; the earlier dots were lit by earlier calls.
	 * For example, "37" lights password_text2. A length of zero or above four lights nothing.
	 */
	public void setPassWordView(String digitalpass) {
		if (digitalpass.length() == 1) {

			password_text1.setImageResource(R.drawable.password_blue);

		} else if (digitalpass.length() == 2) {

			password_text2.setImageResource(R.drawable.password_blue);

		} else if (digitalpass.length() == 3) {

			password_text3.setImageResource(R.drawable.password_blue);

		} else if (digitalpass.length() == 4) {

			password_text4.setImageResource(R.drawable.password_blue);

		}

	}

	// Removes the last entered digit from the stored input
	public void ClearPassWordView(String current) {
		// Dims the dot at the current length and cuts the input by one. For example, "375" grays
		// password_text3 and leaves "37". Empty input matches no branch, so nothing changes.
		if (current.length() == 1) {

			password_text1.setImageResource(R.drawable.password_gry);

			digitalpass = digitalpass.substring(0, 0);

		} else if (current.length() == 2) {

			password_text2.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 1);

		} else if (current.length() == 3) {

			password_text3.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 2);

		} else if (current.length() == 4) {

			password_text4.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 3);

		}

	}

	/**
	 * The button's own text is the digit that gets appended. Once four digits are in, a tap adds
	 * nothing, so digitalpass never grows past four characters.
	 */
	public void LengthCheck(TextView textview) {
		Log.i("LengthCheck", "length" + digitalpass.length());

		if (digitalpass.length() < 4) {

			digitalpass = digitalpass + textview.getText().toString();

			setPassWordView(digitalpass);
		}
	}
	
	

	/**
	 * Each mode block is tested in turn, not chained with else. Each block calls LengthCheck
	 * itself and acts only when the length reaches exactly 4. With no extras at all, the flow
	 * falls to the unlock path or to first-time setup.
	 */
	public void cofingPassword(TextView digital) {

		Bundle bundle = this.intent.getExtras();

		if (bundle != null) {

			if (password_stytle_change != null
					&& password_stytle_change.equals("password_stytle_change")) {

				LengthCheck(digital);

				// Switching from the digital style needs the current PIN. On a match,
				// LockPatternActivity opens and gets the style position. On a mismatch, a toast
				// shows, the dots clear 100 ms later, and the input is emptied.
				if (digitalpass.length() == 4) {

					setPassWordView(digitalpass);

					if (digitalpass.equals(getString_SharePreferneces("password",
							""))) {
						
						Intent intent = new Intent();
						
						intent.putExtra("password_stytle_change_digital", "password_stytle_change_digital");
						
						intent.putExtra("password_stytle_position", password_stytle_position);
						
						intent.setClass(context, LockPatternActivity.class);
						
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						context.startActivity(intent);

					} else {
						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";
					}

				}

			}
			
			// Switching from the pattern style to a PIN uses two entries. The style position is
			// saved with Integer.valueOf, which throws NumberFormatException unless the extra is a
			// decimal integer string.
			if(password_stytle_change_pattern != null && password_stytle_change_pattern.equals("password_stytle_change_pattern"))
			{
				
				LengthCheck(digital);

				if (digitalpass.length() == 4) {

					// For example, typing 1234 stores firstPassword "1234" and sets the
					// second-entry title. Typing 1234 again saves it. Typing 1235 instead shows a
					// toast, resets both fields and isture, and returns to the first-entry title.
					if (!isture) {

						// DelayClear grays the dots only after 100 ms, so the fourth dot is
						// briefly seen before the second entry begins.
						DelayClear();

						firstPassword = digitalpass;
						digitalpass = "";
						isture = true;													
						SecondPut_Password();

					} else {

						if (firstPassword.equals(digitalpass)) {

							saveString_SharePreferneces("password", digitalpass);
							
							saveInt_SharePreferneces("password_stytle_position",
									
									Integer.valueOf(password_stytle_position));
							
							saveBoolean_Sharepre("boolean_first_run", true);
						
							setToastText(R.string.change_success);

						} else {

							setToastText(R.string.password_not_equal);
							DelayClear();
							
							firstPassword = "";
							digitalpass = "";
							isture = false;
							FirstPut_Password();

						}
					}

				}
				
			}
			

			// On a confirmed new PIN in forget-password mode, a flow that came from the lock
			// screen (apps_tpye_forgetpass set) starts the service and records the exit time. Any
			// other flow opens BFragment.
			if (forgetpassword != null && forgetpassword.equals("forgetpassword")) {

				LengthCheck(digital);

				if (digitalpass.length() == 4) {

					if (!isture) {

						DelayClear();

						firstPassword = digitalpass;
						digitalpass = "";
						isture = true;													
						SecondPut_Password();

					} else {

						if (firstPassword.equals(digitalpass)) {

							saveString_SharePreferneces("password", digitalpass);
							
							saveBoolean_Sharepre("boolean_first_run", true);
							
							setToastText(R.string.change_success);
							
							if(apps_tpye_forgetpass != null){
								setupService();
								
								sharedPreferences.edit().putBoolean("screen_off_on", false).commit();
								setExitApp_Timer();
								
							}else{
								Intent intent = new Intent();
								intent.setClass(context, BFragment.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}

						} else {

							setToastText(R.string.password_not_equal);
							DelayClear();
							
							firstPassword = "";
							digitalpass = "";
							isture = false;
							FirstPut_Password();

						}
					}

				}

			}


			// On a correct PIN, this path starts AppStartListenerService with the package name and
			// clears "screen_off_on". It also resets errorCount, records the exit time, sets
			// KeepAliveReceiver state for one particular package, and finally calls
			// LockWindowManager.removeDigitalWindow.
			if (apps_type != null && apps_type.equals("lock_app") ) {

				LengthCheck(digital);

				if (digitalpass.length() == 4) {

					setPassWordView(digitalpass);

					if (digitalpass.equals(getString_SharePreferneces("password",
							""))) {

						setupService();
						
						sharedPreferences.edit().putBoolean("screen_off_on", false).commit();

						errorCount = 0;
						
						setExitApp_Timer();
						
						if(packename.equals("lanbetra.toolbox.full")){
							
							KeepAliveReceiver	.aio_applock = true;
							
							KeepAliveReceiver.Commit(context,false);
						}
						

						LockWindowManager.removeDigitalWindow(context);

					} else {
						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";

						errorCount++;

						// After five failures, input is blocked for 30 seconds
						if (errorCount == 5) {

							// The Handler posts on the thread that handled the click. For the
							// 30,000 ms until the reset, errorCount stays at 5, so onClick shows
							// the error-count toast in place of taking digits.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									errorCount = 0;
								}
							}, 30 * 1000);

						}

					}

				}

			}

			// Sets a new PIN with the same two-entry confirmation as the other modes. On success
			// it only saves and shows a toast, with no navigation.
			if (xiugai != null && xiugai.equals("xiugai")) {

				LengthCheck(digital);

				if (digitalpass.length() == 4) {

					setPassWordView(digitalpass);

					
					if (!isture) {

						DelayClear();

						firstPassword = digitalpass;
						digitalpass = "";
						isture = true;													
						SecondPut_Password();

					} else {

						if (firstPassword.equals(digitalpass)) {

							saveString_SharePreferneces("password", digitalpass);
							saveBoolean_Sharepre("boolean_first_run", true);
							
							setToastText(R.string.change_success);

						} else {

							setToastText(R.string.password_not_equal);
							DelayClear();
							
							firstPassword = "";
							digitalpass = "";
							isture = false;
							FirstPut_Password();

						}
					}

				}

			}

			// Verifies the old PIN first. On a match, MainActivity opens with the "xiugai" extra,
			// the same extra this view treats as the set-new-password mode.
			if (changepassword != null&& changepassword.equals("changepassword")) {

				LengthCheck(digital);

				Log.i("LOCK APP", "000seeting for config!!!!");

				if (digitalpass.length() == 4) {

					Log.i("LOCK APP", "111seeting for config!!!!");

					setPassWordView(digitalpass);

					if (digitalpass.equals(getString_SharePreferneces("password",
							""))) {

						Log.i("LOCK APP", "seeting for config!!!!");

						DelayClear();

						Intent intent = new Intent();

						intent.putExtra("xiugai", "xiugai");

						intent.setClass(context, MainActivity.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(intent);

						Log.i("LOCK APP", "333seeting for config!!!!");

					} else {

						Log.i("LOCK APP", "failed !!!!");

						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";

					}

				}

			}

		} else {

			// With no extras, a stored password means this is an unlock that leads to BFragment.
			// An empty stored password means first-time setup, which ends in QuestionActivity.
			if (!getString_SharePreferneces("password", "").equals("")) {

				LengthCheck(digital);

				if (digitalpass.length() == 4) {

					setPassWordView(digitalpass);

					if (digitalpass.equals(getString_SharePreferneces("password","")))
					{
						errorCount = 0;
						Intent  intent = new Intent();
						intent.setClass(context, BFragment.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					} else {
						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";

						errorCount++;

						// This mirrors the lock_app path: the fifth miss starts the 30-second
						// reset.
						if (errorCount == 5) {

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									errorCount = 0;
								}
							}, 30 * 1000);

						}

					}
				}

			} else {

				LengthCheck(digital);

				if (digitalpass.length() == 4) {

					setPassWordView(digitalpass);

					if (!isture) {

						DelayClear();

						firstPassword = digitalpass;
						digitalpass = "";
						isture = true;													
						SecondPut_Password();

					} else {

						if (firstPassword.equals(digitalpass)) {

							saveString_SharePreferneces("password", digitalpass);
							saveBoolean_Sharepre("boolean_first_run", true);

							Intent intent = new Intent();
							intent.setClass(context, QuestionActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						} else {

							setToastText(R.string.password_not_equal);
							DelayClear();
							
							firstPassword = "";
							digitalpass = "";
							isture = false;
							FirstPut_Password();

						}
					}

				}

			}

		}

	}
	
	/**
	 * Records anything only when the screen-off timeout index is 1 or 2. For packename "a.b", it
	 * writes the current time to "a.b-appexit_timeintevel" and true to "a.b-app_pass". The default
	 * index 0 records nothing.
	 */
	public void setExitApp_Timer(){
		
		if (getTimeInterval() == 1 || getTimeInterval() == 2) {
			
			Log.i("sharedPreferences",System.currentTimeMillis() + "====");
			
			sharedPreferences.edit()
			.putLong(packename + "-" + "appexit_timeintevel", System.currentTimeMillis()).commit();
			

			sharedPreferences.edit()
			.putBoolean(packename + "-" + "app_pass", true).commit();
			}

	}

	public void setToastText(int resId) {

		Toast.makeText(context, getResources().getString(resId),
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * These helpers use commit(), which writes synchronously before returning. The boolean it
	 * returns is ignored.
	 */
	public void saveInt_SharePreferneces(String name, int value) {
		sharedPreferences.edit().putInt(name, value).commit();
	}

	public void saveString_SharePreferneces(String name, String value) {
		sharedPreferences.edit().putString(name, value).commit();
	}

	public String getString_SharePreferneces(String name, String defValue) {

		return sharedPreferences.getString(name, defValue);

	}

	public void saveBoolean_Sharepre(String name, boolean value) {

		sharedPreferences.edit().putBoolean(name, value).commit();

	}

	public boolean getBoolean_Sharepre(String name,boolean defValue) {
		return sharedPreferences.getBoolean(name, defValue);
	}

	/**
	 * Waits 100 ms so the last lit dot shows before all four go gray. Only the dots are reset;
	 * each caller empties digitalpass itself.
	 */
	public void DelayClear() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				ClearText();
			}
		}, 100);
	}

	public void ClearText() {

		password_text1.setImageResource(R.drawable.password_gry);
		password_text2.setImageResource(R.drawable.password_gry);
		password_text3.setImageResource(R.drawable.password_gry);
		password_text4.setImageResource(R.drawable.password_gry);

	}
	
	/**
	 * Shown in place of handling a digit while errorCount is above 4.
	 */
	public void ToastErrorNumber(){
		
		Toast.makeText(context, context.getString(R.string.errorcount), Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Every digit case applies the same errorCount<=4 gate before calling cofingPassword with that
	 * key's TextView.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.digitalpass_text1:
			if(errorCount<=4 ){
				cofingPassword(digital_text1);
			}else{
				ToastErrorNumber();
			}
			
			break;

		// A tap on the title area behaves the same as the back button.
		case R.id.linear_password_title:
			FinishMainActivity();

			break;

		// Records a tracking event, then opens QuestionActivity in a cleared task. When the keypad
		// was opened for an app lock, it passes the lock context (package name, apps_type, forget
		// marker) along. The window is removed one second after the start is requested.
		case R.id.text_forgetpassword:
			
			BaseTrack.get(getContext()).trackEvent(ACTION_STRING,LABEL_STRING);


			Intent intent = new Intent();
			
			if(apps_type != null){
				
				intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
				
				intent.putExtra("name", packename);
				
				intent.putExtra("apps_type", apps_type);

			}
			
			
			intent.putExtra("question_password", "question_password");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, QuestionActivity.class);
			context.startActivity(intent);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LockWindowManager.removeDigitalWindow(context);
					
				}
			}, 1000);

			break;

		case R.id.digitalpass_text2:
			if(errorCount<=4 ){
				cofingPassword(digital_text2);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text3:
			if(errorCount<=4 ){
				cofingPassword(digital_text3);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text4:
			if(errorCount<=4 ){
				cofingPassword(digital_text4);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text5:
			if(errorCount<=4 ){
				cofingPassword(digital_text5);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text6:
			if(errorCount<=4 ){
				cofingPassword(digital_text6);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text7:
			if(errorCount<=4 ){
				cofingPassword(digital_text7);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text8:
			if(errorCount<=4 ){
				cofingPassword(digital_text8);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text9:
			if(errorCount<=4 ){
				cofingPassword(digital_text9);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.fanhui_text:

			FinishMainActivity();

			break;

		case R.id.digitalpass_text0:
			if(errorCount<=4 ){
				cofingPassword(digital_text0);
			}else{
				ToastErrorNumber();
			}
			break;

		case R.id.delete_text:
			
			// The current input is passed in, and ClearPassWordView uses its length to pick which
			// dot to dim.
			ClearPassWordView(digitalpass);

			break;

		default:
			break;
		}
	}

	/**
	 * In forget-password mode, going back reopens MainActivity in the set-new-password mode. For
	 * lock_app, it goes home through ToMainLaunch. Any other case only logs.
	 */
	public void FinishMainActivity() {

		if (forgetpassword != null && forgetpassword.equals("forgetpassword")) {

			Intent intent = new Intent();
			intent.putExtra("xiugai", "xiugai");
			intent.setClass(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} else {

			if (apps_type != null) {

				Log.i("mainactivity-->", apps_type);

				if (apps_type.equals("lock_app")) {

					ToMainLaunch();
				}

			} else {

				Log.i("mainactivity-->", "is null");

			}

		}

	}

	/**
	 * When the "<name>_locked" key for one particular package is set, this clears
	 * KeepAliveReceiver.aio_applock and commits it. It then asks ActivityManager to kill the
	 * locked package's background processes, which needs the KILL_BACKGROUND_PROCESSES permission.
	 * After that it launches the home screen and removes the window one second later.
	 */
	public void ToMainLaunch() {

		if(sharedPreferences.getBoolean("lanbetra.toolbox.full_locked", false)){
			
			KeepAliveReceiver.aio_applock = false;
			
			KeepAliveReceiver.Commit(context,true);
			
		}
		
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		mActivityManager.killBackgroundProcesses(packename);
	
		
		Intent home_intent = new Intent(Intent.ACTION_MAIN);
		home_intent.addCategory(Intent.CATEGORY_HOME);
		home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home_intent);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				LockWindowManager.removeDigitalWindow(context);

			}
		}, 1000);
	}
	
	/**
	 * If the package is not installed, NameNotFoundException is caught and printed, and the icon
	 * and label keep their inflated defaults.
	 */
	private void initAppInfo(){
		PackageManager pManager = context.getPackageManager();
		try {
			ApplicationInfo info = pManager.getApplicationInfo(packename, PackageManager.GET_META_DATA);
			imageView.setImageDrawable(info.loadIcon(pManager));
			textView.setText(info.loadLabel(pManager));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The service starts only while "start_applock" is true, and that key defaults to true. It
	 * receives the unlocked package under "passApp".
	 */
	private void setupService() {
		if (sharedPreferences.getBoolean("start_applock", true)) {
			Intent i = new Intent();
			i.putExtra("passApp", packename);
			i.setClass(context, AppStartListenerService.class);
			context.startService(i);
		}
	}
	/**
	 * These are the action and label for the forget-password tracking event in onClick.
	 */
	final String ACTION_STRING = "number lock" ;
	final String LABEL_STRING = "forget password" ;
	
	
	/**
	 * Returns the stored screen-off timeout index, or 0 when none is saved. setExitApp_Timer acts
	 * on 1 or 2.
	 */
	public int getTimeInterval() {
		return sharedPreferences.getInt("screenoff_outtime_position", 0);
	}

}
