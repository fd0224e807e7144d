/*
 * Shows a four-digit PIN pad and runs one of several flows, chosen by the extras of the launching
 * intent: unlocking a locked app, checking the current PIN before a change, entering a new PIN
 * twice, or first-time setup when no extras are given. onCreate wires the views, and initData
 * reads the extras into fields and picks the title. While the keypad is not blocked, each digit
 * tap goes through onClick to cofingPassword, which appends to digitalpass and acts once four
 * digits are in. Results are stored under Meta keys in private SharedPreferences named after the
 * package. The static errorCount blocks the keypad for 30 seconds after five wrong PINs.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

/**
 * 主界面
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Digit keys whose text is appended to the PIN, so each key's label must be exactly its digit.
	 */
	TextView digital_text1, digital_text2, digital_text3, digital_text4,
			digital_text5, digital_text6, digital_text7, digital_text8,
			digital_text9, digital_text0, textView, text_forgetpassword,
			text_password_title;
	/**
	 * digitalpass holds the digits typed so far, 0 to 4 characters; the other strings are mode
	 * extras read in initData, where null means that mode is off.
	 */
	String digitalpass = "", xiugai, forgetpassword, changepassword,
			password_stytle_change, password_stytle_change_pattern,
			password_stytle_position, apps_tpye_forgetpass;
	/**
	 * First of the two entries while a new PIN is being set; the second entry must equal it.
	 */
	String firstPassword = "";
	/**
	 * The four dots mirroring digitalpass: blue once a digit is entered, grey when cleared.
	 */
	ImageView password_text1, password_text2, password_text3, password_text4,
			imageView;

	LinearLayout fanhui_btn, deletet_btn;

	LinearLayout linearLayout_pass_title;

	SharedPreferences sharedPreferences;

	/**
	 * Category and label of the tracking event sent after a successful style change in the pattern
	 * flow.
	 */
	private final String CAT_STRING = "lock mode";
	private final String LABEL_STRING = "number lock";
	// 是否是第二次输入
	boolean isSecondInput;
	int id;
	String apps_type;
	String packename;
	/**
	 * Static, so the wrong-PIN count survives new instances of this screen within the same
	 * process.
	 */
	static int errorCount = 0;

	/**
	 * 显示界面是横向显示还是纵向显示
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is locked to the one the display has at creation, e.g. 1920x1080 gives
		// landscape; equal width and height gives portrait.
		WindowManager mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = mWindowManager.getDefaultDisplay().getWidth();// 获取屏幕分辨率宽度
		int height = mWindowManager.getDefaultDisplay().getHeight();

		if (width > height) {
			Log.i("HORIZONTAL", "HORIZONTAL!!!!!!");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.i("VERTICAL", "VERTICAL!!!!!!");
		}

		setContentView(R.layout.digitalpass);

		// Private preferences file named after this package; every Meta key used below is read and
		// written here.
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// ininView must run before initData, which writes to the title and forget-password views.
		ininView();
		// packename is the locked app's package; it feeds the icon and label, the per-app timer
		// keys, the service extra and killBackgroundProcesses.
		packename = getIntent().getStringExtra("name");

		initData();

		imageView = (ImageView) findViewById(R.id.app_icon);
		textView = (TextView) findViewById(R.id.app_text);

		initAppInfo();

		setInstalDatail();

	}

	/**
	 * Only logs; getIntent() still returns the intent this instance was created with, so any
	 * extras in the new intent are not read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		Log.i("APPLOCK", "I am Activity1 too, but I called onNewIntent!");

		super.onNewIntent(intent);
	}

	public void setInstalDatail() {

		// With app protection on (true when unset), marks the package installer as locked by
		// writing its name plus Meta.LOKCED as true. Lollipop and later key on the package, older
		// versions on the uninstaller activity class name.
		if (sharedPreferences.getBoolean(Meta.App_PROTECTION, true)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				sharedPreferences
						.edit()
						.putBoolean(
								"com.android.packageinstaller" + Meta.LOKCED,
								true).commit();
			} else {
				sharedPreferences
						.edit()
						.putBoolean(
								"com.android.packageinstaller.UninstallerActivity"
										+ Meta.LOKCED, true).commit();
			}

		}
	}

	public void initData() {
		// The underlined forget-password link appears only once BOOLEAN_FORGETWORD is true;
		// otherwise its text is emptied.
		if (getBoolean_Sharepre(Meta.BOOLEAN_FORGETWORD, false)) {
			String forgetLink = "<U>"
					+ getTextView(R.string.forget_password)
					+ "</U>";
			text_forgetpassword.setText(Html.fromHtml(forgetLink));
		} else {
			setTextView(text_forgetpassword, "");
		}
		// Each matching extra below sets the title in turn, so when several are present the last
		// one wins; e.g. type_forget plus apps_type ends with the put-password title.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			apps_type = getIntent().getStringExtra("apps_type");

			changepassword = getIntent().getStringExtra(
					"type_change");
			forgetpassword = getIntent().getStringExtra(
					"type_forget");
			password_stytle_change = getIntent().getStringExtra(
					"password_stytle_change");
			password_stytle_change_pattern = getIntent().getStringExtra(
					"password_stytle_change_pattern");
			password_stytle_position = getIntent().getStringExtra(
					"password_stytle_position");
			apps_tpye_forgetpass = getIntent().getStringExtra(
					"apps_tpye_forgetpass");
			xiugai = getIntent().getStringExtra("xiugai");
			Log.i("MainActivity", "start to lock!!!" + apps_type);
			if (xiugai != null && xiugai.equals("xiugai")) {
				FirstPut_Password();
			}
			if (password_stytle_change_pattern != null
					&& password_stytle_change_pattern
							.equals("password_stytle_change_pattern")) {
				FirstPut_Password();

			}
			if (password_stytle_change != null
					&& password_stytle_change
							.equals("password_stytle_change")) {
				ConfingPut_Password();

			}
			if (changepassword != null
					&& bundle.getString(
							"type_change").equals("changepassword")) {
				ConfingPut_Password();
			}
			if (forgetpassword != null
					&& bundle.getString("type_forget").equals(
							"forgetpassword")) {
				FirstPut_Password();
			}
			if (apps_type != null) {
				ConfingPut_Password();
			}
		} else {

			// Without extras, a stored PIN means unlock and an empty one means first-time setup.
			if (!getString_SharePreferneces(Meta.PASSWORD, "").equals("")) {
				ConfingPut_Password();
			} else {
				FirstPut_Password();
			}
		}
	}

	/**
	 * 第一次设置密码界面
	 */
	public void FirstPut_Password() {
		// Also empties the forget-password link, since it makes no sense while a new PIN is being
		// chosen.
		setTextView(text_password_title, getTextView(R.string.first_put_password));

		setTextView(text_forgetpassword, "");

	}

	/**
	 * 确认密码界面
	 */
	public void ConfingPut_Password() {

		setTextView(text_password_title, getTextView(R.string.put_password));
	}

	/**
	 * 第二次设置密码界面
	 */
	public void SecondPut_Password() {
		setTextView(text_password_title, getTextView(R.string.second_put_password));
	}

	public void setTextView(TextView view, String str) {
		view.setText(str);
	}

	public String getTextView(int id) {
		return getResources().getString(id);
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
	 * 传入密码判断输入了几个值
	 * 
	 * @param password
	 */
	public void setPassWordView(String password) {
		// Lights only the dot at position password.length(); earlier dots were lit by earlier
		// taps. Lengths 0 or above 4 change nothing.
		if (password.length() == 1) {
			password_text1.setImageResource(R.drawable.password_blue);
		} else if (password.length() == 2) {

			password_text2.setImageResource(R.drawable.password_blue);
		} else if (password.length() == 3) {

			password_text3.setImageResource(R.drawable.password_blue);
		} else if (password.length() == 4) {
			password_text4.setImageResource(R.drawable.password_blue);
		}
	}

	/**
	 * 删除密码值灰色
	 * 
	 * @param password
	 */
	public void ClearPassWordView(String password) {
		// Greys the last lit dot and drops the last digit, e.g. "123" greys the third dot and
		// leaves "12"; an empty PIN is left as it is.
		if (password.length() == 1) {
			password_text1.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 0);

		} else if (password.length() == 2) {
			password_text2.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 1);
		} else if (password.length() == 3) {
			password_text3.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 2);

		} else if (password.length() == 4) {
			password_text4.setImageResource(R.drawable.password_gry);
			digitalpass = digitalpass.substring(0, 3);
		}
	}

	/**
	 * 组装密码判断长度
	 * 
	 * @param view
	 */
	public void LengthCheck(TextView view) {

		Log.i("LengthCheck", "length" + digitalpass.length());
		// Digits past the fourth are ignored, so digitalpass never exceeds 4 characters.
		if (digitalpass.length() < 4) {

			digitalpass = digitalpass + view.getText().toString();

			setPassWordView(digitalpass);
		}
	}

	/**
	 * key密码判断
	 * 
	 * @param view
	 */
	public void cofingPassword(TextView view) {

		// The mode checks below are separate ifs, each calling LengthCheck, so with two matching
		// mode extras one tap appends its digit once per matching block.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Style change from the digit PIN: the current PIN must match before
			// LockPatternActivity opens with the style position passed along.
			if (password_stytle_change != null
					&& password_stytle_change
							.equals("password_stytle_change")) {
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					setPassWordView(digitalpass);
					if (digitalpass.equals(getString_SharePreferneces(
							Meta.PASSWORD, ""))) {
						Intent intent = new Intent();
						intent.putExtra("password_stytle_change_digital",
								"password_stytle_change_digital");
						intent.putExtra("password_stytle_position",
								password_stytle_position);
						intent.setClass(this, LockPatternActivity.class);
						startActivity(intent);
						finish();
					} else {
						setToastText(R.string.password_error);
						// DelayClear greys the dots 100 ms later while digitalpass is emptied at
						// once, so the fourth dot stays visible briefly.
						DelayClear();
						digitalpass = "";

					}
				}

			}
			// Two-step entry: the first four digits move to firstPassword and the title asks
			// again. The second four must equal them, or both are discarded and entry restarts at
			// step one.
			if (password_stytle_change_pattern != null
					&& password_stytle_change_pattern
							.equals("password_stytle_change_pattern")) {
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					if (!isSecondInput) {
						DelayClear();
						firstPassword = digitalpass;

						digitalpass = "";
						isSecondInput = true;
						SecondPut_Password();
					} else {
						if (firstPassword.equals(digitalpass)) {
							saveString_SharePreferneces(Meta.PASSWORD, digitalpass);
							// Integer.valueOf throws NumberFormatException if the
							// password_stytle_position extra is missing or not a number.
							saveInt_SharePreferneces(
									Meta.PASS_STYTLE_POSITION,
									Integer.valueOf(password_stytle_position));
							saveBoolean_Sharepre(Meta.BOOLEAN_FIRST, true);
							setToastText(R.string.change_success);
							BaseTrack.get(getApplicationContext()).trackEvent(
									CAT_STRING, LABEL_STRING);
							Activityfinish();
						} else {
							setToastText(R.string.password_not_equal);
							DelayClear();
							firstPassword = "";
							digitalpass = "";
							isSecondInput = false;
							FirstPut_Password();
						}
					}

				}

			}

			// Reset after a forgotten PIN, using the same two-step entry. With
			// apps_tpye_forgetpass present the locked app is then let through as on a correct PIN;
			// otherwise BFragment opens in a fresh task.
			if (forgetpassword != null
					&& forgetpassword.equals("forgetpassword")) {
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					if (!isSecondInput) {
						DelayClear();
						firstPassword = digitalpass;
						digitalpass = "";
						isSecondInput = true;
						SecondPut_Password();
					} else {
						if (firstPassword.equals(digitalpass)) {
							saveString_SharePreferneces(Meta.PASSWORD, digitalpass);
							saveBoolean_Sharepre(Meta.BOOLEAN_FIRST, true);
							setToastText(R.string.change_success);
							if (apps_tpye_forgetpass != null) {
								setupService();
								sharedPreferences.edit()
										.putBoolean(Meta.SCREEN_OFF_ON, false)
										.commit();

								setExitApp_Timer();

							} else {

								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);

								intent.setClass(this, BFragment.class);
								startActivity(intent);
							}

							Activityfinish();
						} else {
							setToastText(R.string.password_not_equal);
							DelayClear();
							firstPassword = "";
							digitalpass = "";
							isSecondInput = false;
							FirstPut_Password();
						}
					}

				}
			}

			// Unlocking an app: a correct PIN starts the listener service with this package,
			// clears SCREEN_OFF_ON, resets errorCount and records the exit time.
			if (apps_type != null && apps_type.equals("lock_app")) {
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					setPassWordView(digitalpass);
					if (digitalpass.equals(getString_SharePreferneces(
							Meta.PASSWORD, ""))) {

						setupService();
						sharedPreferences.edit()
								.putBoolean(Meta.SCREEN_OFF_ON, false)
								.commit();
						errorCount = 0;

						setExitApp_Timer();

						// For this one hard-coded package the KeepAliveReceiver flag is set;
						// ToMainLaunch clears it again.
						if (packename.equals("lanbetra.toolbox.full")) {

							KeepAliveReceiver.aio_applock = true;

							KeepAliveReceiver.Commit(this, false);
						}

						Activityfinish();

					} else {
						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";
						errorCount++;
						// The fifth wrong PIN starts a 30000 ms timer that zeroes the count; until
						// then onClick answers digit taps with the too-many-errors toast.
						if (errorCount == 5) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									errorCount = 0;

								}
							}, 30000);
						}

					}

				}
			}

			// New-PIN entry, reached after the current PIN was verified in the changepassword
			// block.
			if (xiugai != null) {

				Log.i("APPLCK", "修改密码！！！！！");

				if (xiugai.equals("xiugai")) {
					LengthCheck(view);
					if (digitalpass.length() == 4) {
						setPassWordView(digitalpass);
						if (!isSecondInput) {
							DelayClear();
							firstPassword = digitalpass;
							digitalpass = "";
							isSecondInput = true;
							SecondPut_Password();
						} else {
							if (firstPassword.equals(digitalpass)) {
								saveString_SharePreferneces(Meta.PASSWORD, digitalpass);
								saveBoolean_Sharepre(Meta.BOOLEAN_FIRST, true);
								setToastText(R.string.change_success);
								Activityfinish();
							} else {
								setToastText(R.string.password_not_equal);
								DelayClear();
								firstPassword = "";
								digitalpass = "";
								isSecondInput = false;
								FirstPut_Password();
							}
						}

					}
				}
			}
			// Verifying the current PIN before a change. A nonzero PASS_STYTLE_POSITION opens
			// LockPatternActivity; 0, also the unset value, reopens this screen in xiugai mode.
			if (changepassword != null
					&& changepassword.equals("changepassword")) {
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					setPassWordView(digitalpass);
					if (digitalpass.equals(getString_SharePreferneces(
							Meta.PASSWORD, ""))) {
						if (sharedPreferences.getInt(Meta.PASS_STYTLE_POSITION, 0) != 0) {
							Intent intent = new Intent(this,
									LockPatternActivity.class);

							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("xiugai", "xiugai");
							intent.setClass(this, MainActivity.class);

							startActivity(intent);
						}
						Activityfinish();

					} else {
						Log.i("LOCK APP", "failed !!!!");
						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";
					}
				}
			}

		} else {
			// Without extras and with a stored PIN, a match opens this app's BFragment; wrong PINs
			// use the same five-strike lockout as lock_app.
			if (!getString_SharePreferneces(Meta.PASSWORD, "").equals("")) {
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					setPassWordView(digitalpass);
					if (digitalpass.equals(getString_SharePreferneces(
							Meta.PASSWORD, ""))) {
						errorCount = 0;
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(this, BFragment.class);
						startActivity(intent);
						Activityfinish();
					} else {
						setToastText(R.string.password_error);
						DelayClear();
						digitalpass = "";

						errorCount++;
						if (errorCount == 5) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									errorCount = 0;

								}
							}, 30000);
						}

					}

				}

			} else {
				// Without a stored PIN this is first-time setup: two-step entry, save, then
				// QuestionActivity.
				LengthCheck(view);
				if (digitalpass.length() == 4) {
					setPassWordView(digitalpass);
					if (!isSecondInput) {
						DelayClear();
						firstPassword = digitalpass;
						digitalpass = "";
						isSecondInput = true;
						SecondPut_Password();
					} else {
						if (firstPassword.equals(digitalpass)) {
							saveString_SharePreferneces(Meta.PASSWORD, digitalpass);
							saveBoolean_Sharepre(Meta.BOOLEAN_FIRST, true);
							Intent intent = new Intent();
							intent.setClass(this, QuestionActivity.class);
							startActivity(intent);
							Activityfinish();
						} else {
							setToastText(R.string.password_not_equal);
							DelayClear();
							firstPassword = "";
							digitalpass = "";
							isSecondInput = false;
							FirstPut_Password();
						}
					}

				}

			}
		}

	}

	public void setExitApp_Timer() {
		// A time is stored only when SCREEN_OFF_TIME_POSITION is 1 or 2; the default 0 stores
		// nothing. Keys are package + "-" + Meta key, e.g. "com.example.app-appexit_timeintevel".
		if (getTimeInterval() == 1 || getTimeInterval() == 2) {
			Log.i("sharedPreferences", System.currentTimeMillis() + "====");
			sharedPreferences
					.edit()
					.putLong(
							packename
									+ "-"
									+ Meta.APPEXIT_TIMEINTEVEL,
							System.currentTimeMillis()).commit();

			sharedPreferences.edit()
					.putBoolean(packename + "-" + Meta.APP_PASS,
							true).commit();
		}
	}

	public void setToastText(int id_str) {
		Toast.makeText(this, getResources().getString(id_str),
				Toast.LENGTH_SHORT).show();
	}

	public void saveInt_SharePreferneces(String key, int value) {
		// commit() writes synchronously before returning; its success result is ignored here and
		// in the other save helpers.
		sharedPreferences.edit().putInt(key, value).commit();

	}

	public void saveString_SharePreferneces(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public String getString_SharePreferneces(String key, String value) {
		return sharedPreferences.getString(key, value);
	}

	public void saveBoolean_Sharepre(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean_Sharepre(String key, boolean value) {
		return sharedPreferences.getBoolean(key, value);
	}

	/**
	 * 延迟100ms清空密码显示
	 */
	public void DelayClear() {

		// The Handler is bound to the calling thread's Looper; callers run from onClick on the
		// main thread, so the dots are changed there.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ClearText();

			}
		}, 100);
	}

	/**
	 * 清空密码
	 */
	public void ClearText() {
		// Greys all four dots but leaves digitalpass alone; callers empty it themselves.
		password_text1.setImageResource(R.drawable.password_gry);
		password_text2.setImageResource(R.drawable.password_gry);
		password_text3.setImageResource(R.drawable.password_gry);
		password_text4.setImageResource(R.drawable.password_gry);
	}

	/**
	 * 错误次数过多提示
	 */
	public void ToastErrorNumber() {
		Toast.makeText(this, getString(R.string.errorcount), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		// Digit keys work only while errorCount is 4 or less.
		switch (v.getId()) {
		case R.id.digitalpass_text1:
			if (errorCount <= 4) {
				cofingPassword(digital_text1);
			} else {
				ToastErrorNumber();
			}

			break;

		case R.id.digitalpass_text2:
			if (errorCount <= 4) {
				cofingPassword(digital_text2);
			} else {
				ToastErrorNumber();
			}

			break;

		case R.id.digitalpass_text3:
			if (errorCount <= 4) {
				cofingPassword(digital_text3);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text4:
			if (errorCount <= 4) {
				cofingPassword(digital_text4);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text5:
			if (errorCount <= 4) {
				cofingPassword(digital_text5);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text6:
			if (errorCount <= 4) {
				cofingPassword(digital_text6);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text7:
			if (errorCount <= 4) {
				cofingPassword(digital_text7);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text8:
			if (errorCount <= 4) {
				cofingPassword(digital_text8);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text9:
			if (errorCount <= 4) {
				cofingPassword(digital_text9);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.digitalpass_text0:
			if (errorCount <= 4) {
				cofingPassword(digital_text0);
			} else {
				ToastErrorNumber();
			}
			break;

		case R.id.delete_text:

			ClearPassWordView(digitalpass);

			break;
		case R.id.text_forgetpassword:
			Intent intent = new Intent();
			// When unlocking an app, the package and mode go to QuestionActivity under the same
			// extra names initData reads.
			if (apps_type != null) {
				intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
				intent.putExtra("name", packename);
				intent.putExtra("apps_type", apps_type);

			}
			intent.putExtra("question_password", "question_password");
			intent.setClass(this, QuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.linear_password_title:
			FinishMainActivity();
			break;
		case R.id.fanhui_text:
			FinishMainActivity();
			break;
		}

	}

	public void FinishMainActivity() {
		// In the forget flow, back reopens this screen in xiugai mode; in lock_app mode it goes
		// home instead of revealing the app. Another apps_type value does nothing, and no
		// apps_type just finishes.
		if (forgetpassword != null && forgetpassword.equals("forgetpassword")) {
			Intent intent = new Intent();
			intent.putExtra("xiugai", "xiugai");

			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			Activityfinish();
		} else if (apps_type != null) {
			Log.i("mainactivity-->", apps_type);
			if (apps_type.equals("lock_app")) {
				ToMainLaunch();
			}

		} else {
			Log.i("mainactivity-->", "is null");
			Activityfinish();
		}
	}

	/**
	 * 结束被锁应用的后台进程并返回桌面
	 */
	public void ToMainLaunch() {

		// If that hard-coded package has its locked flag, the KeepAliveReceiver flag is cleared
		// before leaving.
		if (sharedPreferences.getBoolean("lanbetra.toolbox.full" + Meta.LOKCED,
				false)) {

			KeepAliveReceiver.aio_applock = false;

			KeepAliveReceiver.Commit(this, true);
		}
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Ends the locked app's background processes, then the HOME intent shows the launcher.
		mActivityManager.killBackgroundProcesses(packename);

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		Activityfinish();

	}

	/**
	 * 图片名字 从应用包名获取
	 */
	private void initAppInfo() {
		PackageManager pManager = getPackageManager();
		try {
			// An unknown package leaves the layout's default icon and label and only prints the
			// stack trace.
			ApplicationInfo info = pManager.getApplicationInfo(packename,
					PackageManager.GET_META_DATA);
			imageView.setImageDrawable(info.loadIcon(pManager));
			textView.setText(info.loadLabel(pManager));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back takes the same route as the on-screen back button instead of simply closing.
		FinishMainActivity();
	}

	public void Activityfinish() {
		finish();
	}

	// 启动服务
	private void setupService() {

		// The service is started unless START_APPLOCK_ONOFF is false (true when unset); passApp
		// names the package just unlocked.
		if (sharedPreferences.getBoolean(Meta.START_APPLOCK_ONOFF, true)) {
			Intent intent = new Intent();
			intent.putExtra("passApp", packename);
			intent.setClass(this, AppStartListenerService.class);
			startService(intent);
		}
	}

	public int getTimeInterval() {
		// 0 when unset, which setExitApp_Timer treats as "store nothing".
		return sharedPreferences
				.getInt(Meta.SCREEN_OFF_TIME_POSITION, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishes whenever the screen leaves the foreground, including after starting
		// QuestionActivity. Each entry therefore begins with an empty digitalpass and
		// isSecondInput false; only the static errorCount carries over.
		Activityfinish();
	}
}
