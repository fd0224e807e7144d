/*
 * Overlay view that shows a pattern pad for the app whose package arrives in the intent's "name"
 * extra, either to unlock that app or to set or change the stored pattern. The constructor
 * inflates the layout and reads the intent extras in initData to pick the title and mode. It then
 * attaches a LockPatternView whose listener passes each finished pattern to cofingPassword.
 * cofingPassword either compares the pattern with the "password" string in the package-named
 * shared preferences, or runs a two-entry set flow held in firstPassword and isture. errorCount is
 * static, so failed attempts are counted across all instances until the 30 second reset.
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

import java.util.List;

public class FloatWindowPatternView extends LinearLayout implements View.OnClickListener {

	/**
	 * 窗口的宽度
	 */
	public static int windowViewWidth;

	/**
	 * 窗口的高度
	 */
	public static int windowViewHeight;

	/**
	 * 修改密码默认不可见
	 */
	public static boolean PatternInvisible = true;

	private LinearLayout patternWindowLayout;

	private TextView text_forgetpassword;

	private WindowManager windowManager;

	private WindowManager.LayoutParams mParams;
	Context context;
	Intent intent;
	String password_stytle_change, password_stytle_change_digital,
			password_stytle_position;
	private TextView text_password_title;
	private LockPatternUtils lockPatternUtils;
	private LockPatternView lockPatternView;
	/**
	 * Pattern string from the first of the two entries in a set flow; emptied again whenever the
	 * second entry does not match it.
	 */
	String firstPassword = "";
	/**
	 * True once a first entry has been accepted, so the next pattern is compared with
	 * firstPassword instead of being stored.
	 */
	boolean isture;
	SharedPreferences sharedPreferences;
	/**
	 * Static, so consecutive failures carry over between overlay instances; it returns to 0 on any
	 * correct unlock, or 30 s after it reaches 5.
	 */
	static int errorCount = 0;
	ImageView imageView;
	TextView textView;
	String packename, changepassword,
			apps_type, forgetpassword, apps_tpye_forgetpass, xiugai;

	final String ACTION_STRING="pattern lock";
	final String LABEL_STRING="forget password";

	public FloatWindowPatternView(Context context, Intent intent) {
		super(context);
		this.context = context;
		this.intent = new Intent(intent);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The layout must be inflated before any findViewById below. ininView runs before initData
		// because initData writes to text_forgetpassword.
		LayoutInflater.from(context).inflate(R.layout.pattern_pass, this);
		patternWindowLayout = (LinearLayout) findViewById(R.id.pattern_window_layout);
		sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), context.MODE_PRIVATE);
		ininView();
		packename = intent.getStringExtra("name");
		initData();
		LinearLayout lockpattern = (LinearLayout) findViewById(R.id.lockpatternview_ll);
		// The pattern view is built in code and fills the container from the layout; patternData
		// attaches its listener afterwards.
		lockPatternView = new LockPatternView(context, 1);
		lockpattern.addView(lockPatternView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView = (ImageView) findViewById(R.id.pattern_app_icon);
		textView = (TextView) findViewById(R.id.pattern_app_text);
		// imageView and textView must be looked up before this call, because initAppInfo fills
		// them from packename.
		initAppInfo();
		patternData();
		setInstalDatail();
	}

	/**
	 * When app_protection is on (default true), sets a locked flag to true for the package
	 * installer. On API 21 and later the key names the installer package; on older versions it
	 * names the uninstall activity.
	 */
	public void setInstalDatail() {
		if (sharedPreferences.getBoolean("app_protection", true)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				sharedPreferences.edit()
						.putBoolean("com.android.packageinstaller_locked",
								true).commit();
			} else {
				sharedPreferences.edit()
						.putBoolean(
								"com.android.packageinstaller.UninstallerActivity_locked",
								true).commit();
			}
		}
	}

	public void patternData() {
		lockPatternUtils = new LockPatternUtils(context);
		lockPatternView
				.setOnPatternListener(new LockPatternView.OnPatternListener() {
					@Override
					public void onPatternStart() {
					}

					@Override
					public void onPatternDetected(List<LockPatternView.Cell> pattern) {
						// after five errors in a row patterns are refused until the 30 s reset
						if (errorCount <= 4) {
							cofingPassword(pattern);
						} else {
							setToastText(R.string.errorcount);
						}
						// Runs after every pattern, accepted or not, so a Wrong display set in
						// cofingPassword stays visible for half a second before the pad clears.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								lockPatternView.clearPattern();
							}
						}, 500);
					}

					@Override
					public void onPatternCleared() {
					}

					@Override
					public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
					}
				});
	}

	/**
	 * The checks below all run in turn, so when several extras are present the last matching one
	 * sets the title and PatternInvisible. An apps_type extra is checked last, so it always ends
	 * with the unlock title and PatternInvisible true.
	 */
	public void initData() {
		if (getBoolean_Sharepre("boolean_forgetword", false)) {
			// The underlined link text is shown only when boolean_forgetword is set;
			// FirstPut_Password blanks it again in the setup modes.
			String forgetLink = "<U>" + getTextView(R.string.forget_password)
					+ "</U>";
			text_forgetpassword.setText(Html.fromHtml(forgetLink));
		} else {
			text_forgetpassword.setText("");
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			password_stytle_change = intent
					.getStringExtra("password_stytle_change");
			password_stytle_change_digital = intent
					.getStringExtra("password_stytle_change_digital");
			apps_type = intent.getStringExtra("apps_type");
			changepassword = intent.getStringExtra("type_change");
			forgetpassword = intent.getStringExtra("type_forget");
			password_stytle_position = intent
					.getStringExtra("password_stytle_position");
			apps_tpye_forgetpass = intent.getStringExtra("apps_tpye_forgetpass");
			xiugai = intent.getStringExtra("xiugai");
			if (xiugai != null && xiugai.equals("xiugai")) {
				FirstPut_Password();
				PatternInvisible = false;
				Log.i("xiugai", "====");
			}
			if (password_stytle_change_digital != null
					&& password_stytle_change_digital
							.equals("password_stytle_change_digital")) {
				FirstPut_Password();
				PatternInvisible = false;
				Log.i("修改样式样式", "====");
			}

			if (password_stytle_change != null
					&& password_stytle_change.equals("password_stytle_change")) {
				ConfingPut_Password();
				PatternInvisible = false;
				Log.i("更改密码样式", "====");
			}
			if (changepassword != null
					&& bundle.getString("type_change").equals("changepassword")) {
				ConfingPut_Password();
				PatternInvisible = false;
				Log.i("修改密码密码", "====");
			}
			if (forgetpassword != null
					&& bundle.getString("type_forget").equals("forgetpassword")) {
				FirstPut_Password();
				PatternInvisible = false;
				Log.i("忘记密码", "====");
			}

			if (apps_type != null) {
				ConfingPut_Password();
				PatternInvisible = true;
			}
		} else {
			Log.i("bundle", "空");
			// Without extras, the mode depends on whether a pattern has been saved: unlock if one
			// exists, first-time setup otherwise.
			if (!getString_SharePreferneces("password", "").equals("")) {
				ConfingPut_Password();
				PatternInvisible = true;
			} else {
				FirstPut_Password();
				PatternInvisible = false;
			}
		}
	}

	// 换密代码
	public void FirstPut_Password() {
		setTextView(text_password_title,
				getTextView(R.string.first_put_password));
		text_forgetpassword.setText("");
	}

	public void ConfingPut_Password() {
		setTextView(text_password_title, getTextView(R.string.put_password));
	}

	public void SecondPut_Password() {
		setTextView(text_password_title,
				getTextView(R.string.second_put_password));
	}

	public void setTextView(TextView view, String text) {
		view.setText(text);
	}

	public String getTextView(int resId) {
		return getResources().getString(resId);
	}

	public void ininView() {
		text_password_title = (TextView) findViewById(R.id.text_password_title);
		text_forgetpassword = (TextView) findViewById(R.id.text_forgetpassword);
		text_forgetpassword.setOnClickListener(this);
		linear_pattern_title = (LinearLayout) findViewById(R.id.linear_pattern_title);
		linear_pattern_title.setOnClickListener(this);
	}

	/**
	 * Handles one finished pattern according to the mode that initData chose. With extras, the
	 * digital-style, lock_app and xiugai branches are separate ifs, so a single pattern is tested
	 * by every branch whose extra is present. Without extras, the pattern either unlocks into
	 * BFragment or goes through the first-time set flow.
	 */
	public void cofingPassword(List<LockPatternView.Cell> pattern) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (password_stytle_change_digital != null
					&& password_stytle_change_digital
							.equals("password_stytle_change_digital")) {
				if (!isture) {
					// Minimum length rule: a pattern string of 11 characters gives 11 / 3 = 3 and
					// is refused, while 12 gives 4 and is accepted. In this branch the rule is
					// applied only to the first entry.
					if (LockPatternUtils.patternToString(pattern).length() / 3 < 4) {
						setToastText(R.string.pass_four);
					} else {
						firstPassword = LockPatternUtils.patternToString(pattern);
						isture = true;
						SecondPut_Password();
					}
				} else if (firstPassword.equals(LockPatternUtils
						.patternToString(pattern))) {
					saveString_SharePreferneces("password",
							LockPatternUtils.patternToString(pattern));
					// password_stytle_position must hold a decimal number, because Integer.valueOf
					// throws NumberFormatException for a missing or non-numeric extra.
					saveInt_SharePreferneces("password_stytle_position",
							Integer.valueOf(password_stytle_position));
					saveBoolean_Sharepre("boolean_first_run", true);
					setToastText(R.string.change_success);
				} else {
					// A mismatch discards the first entry and restarts the flow from the first
					// prompt.
					setToastText(R.string.password_not_equal);
					firstPassword = "";
					isture = false;
					FirstPut_Password();
				}

			}

			if (apps_type != null) {
				Log.i("apps_type", apps_type + "=="
						+ apps_type.equals("lock_app"));
				if (apps_type.equals("lock_app")) {
					if (LockPatternUtils.patternToString(pattern).equals(
							getString_SharePreferneces("password", ""))) {
						// The order on success is: start the listener service with this package as
						// passApp, clear screen_off_on, and stamp the exit timer. For the one
						// package checked below, it also sets the plug-in lock flags to false.
						// Finally it removes the overlay and resets errorCount.
						setupService();
						sharedPreferences.edit()
								.putBoolean("screen_off_on", false).commit();
						setExitApp_Timer();
						if(packename.equals("lanbetra.toolbox.full")){
							//通知关闭aio_asst中自锁功能
							KeepAliveReceiver.aio_applock=true;
							KeepAliveReceiver.Commit(context,false);
						}
						LockWindowManager.removePatternWindow(context);
						errorCount = 0;
					} else {
						lockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						setToastText(R.string.password_error);
						errorCount++;
						Log.i("errorCount", "apps_type=null errorCount-->"
								+ errorCount);
						// Only the fifth failure schedules the reset, so one timer runs per
						// lockout. Further failures do not reach here, because onPatternDetected
						// stops calling this method while errorCount is above 4.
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
			}
			if (xiugai != null && xiugai.equals("xiugai")) {
				// Unlike the digital-style branch, this length rule is applied to both entries.
				if (LockPatternUtils.patternToString(pattern).length() / 3 < 4) {
					setToastText(R.string.pass_four);
				} else if (!isture) {
					firstPassword = LockPatternUtils.patternToString(pattern);
					isture = true;
					setToastText(R.string.second_put_password);
					SecondPut_Password();
				} else if (firstPassword.equals(LockPatternUtils
						.patternToString(pattern))) {
					saveString_SharePreferneces("password",
							LockPatternUtils.patternToString(pattern));
					saveBoolean_Sharepre("boolean_first_run", true);
					setToastText(R.string.change_success);
				} else {
					setToastText(R.string.password_not_equal);
					firstPassword = "";
					isture = false;
					FirstPut_Password();
				}
			}
		}
		else {
			if (!(getString_SharePreferneces("password", "").equals(""))) {
				if (LockPatternUtils.patternToString(pattern).equals(
						getString_SharePreferneces("password", ""))) {
					// A correct pattern with no extras opens BFragment in a new task; the overlay
					// is not removed on this path.
					Intent intent = new Intent();
					intent.setClass(context, BFragment.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					errorCount = 0;
				} else {
					lockPatternView
							.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					setToastText(R.string.password_error);
					errorCount++;
					Log.i("errorCount", "bund null errorCount-->" + errorCount);
					if (errorCount == 5) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								errorCount = 0;
							}
						}, 30 * 1000);
					}
				}
			} else {
				// Same two-entry set flow as the xiugai branch, except that a successful save
				// shows no toast.
				if (LockPatternUtils.patternToString(pattern).length() / 3 < 4){
					setToastText(R.string.pass_four);
				} else if (!isture) {
					firstPassword = LockPatternUtils.patternToString(pattern);
					isture = true;
					Toast.makeText(
							context,
							getResources().getString(
									R.string.second_put_password), Toast.LENGTH_SHORT).show();
					SecondPut_Password();
				} else if (firstPassword.equals(LockPatternUtils
						.patternToString(pattern))) {
					saveString_SharePreferneces("password",
							LockPatternUtils.patternToString(pattern));
					saveBoolean_Sharepre("boolean_first_run", true);
				} else {
					Toast.makeText(
							context,
							getResources()
									.getString(R.string.password_not_equal), Toast.LENGTH_SHORT)
							.show();
					firstPassword = "";
					isture = false;
					FirstPut_Password();
				}
			}
		}
	}

	public void setToastText(int resId) {
		Toast.makeText(context, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	public void saveString_SharePreferneces(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public String getString_SharePreferneces(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public void saveBoolean_Sharepre(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean_Sharepre(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * Leaves to the home screen when apps_type is absent or equals lock_app; with any other
	 * apps_type, a tap on the title does nothing.
	 */
	public void FinishMainActivity() {
		if (apps_type != null) {
			if (apps_type.equals("lock_app")) {
				ToMainLaunch();
			}
		} else {
			ToMainLaunch();
		}
	}

	public void ToMainLaunch() {
		// 如果是从宝箱中打开的加锁界面，点击空白区需通知宝箱做相应关闭操作
		if (sharedPreferences.getBoolean("lanbetra.toolbox.full_locked", false)) {
			Log.i("ToMainLaunch", "ToMainLaunch");
			KeepAliveReceiver.aio_applock = false;
			KeepAliveReceiver.Commit(context, true);
		}

		// Kills the locked app's background processes and then starts the home screen. The overlay
		// is removed one second later, after home has been launched.
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		mActivityManager.killBackgroundProcesses(packename);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LockWindowManager.removePatternWindow(context);
			}
		}, 1000);
	}

	/**
	 * 初始化应用基本信息
	 */
	private void initAppInfo() {
		// On NameNotFoundException the icon and label keep whatever the layout set.
		PackageManager pManager = context.getPackageManager();

		try {
			ApplicationInfo info = pManager.getApplicationInfo(packename,
					PackageManager.GET_META_DATA);
			imageView.setImageDrawable(info.loadIcon(pManager));
			textView.setText(info.loadLabel(pManager));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setupService() {
		// When start_applock is false the service is left alone; the default is true.
		if (!sharedPreferences.getBoolean("start_applock", true))
			return;

		Intent applockService = new Intent();
		{
			// passApp carries the package that was just unlocked to the service.
			applockService.putExtra("passApp", packename);
			applockService.setClass(context, AppStartListenerService.class);
			context.startService(applockService);
		}
	}

	public void saveInt_SharePreferneces(String key, int values) {
		sharedPreferences.edit().putInt(key, values).commit();
	}

	LinearLayout linear_pattern_title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_pattern_title:
			FinishMainActivity();
			break;
		case R.id.text_forgetpassword:
			BaseTrack.get(getContext()).trackEvent(ACTION_STRING, LABEL_STRING);
			// In lock-app mode, the package and apps_type are forwarded with the question-screen
			// intent. CLEAR_TASK combined with NEW_TASK starts it in a fresh task, and the overlay
			// is removed a second later.
			Intent intent = new Intent();
			if (apps_type != null) {
				intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
				intent.putExtra("name", packename);
				intent.putExtra("apps_type", apps_type);
			}
			intent.putExtra("question_password", "question_password");
			intent.setClass(context, QuestionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LockWindowManager.removePatternWindow(context);
				}
			}, 1000);
			break;
		}
	}

	public void setExitApp_Timer() {
		// Only for screenoff_outtime_position 1 or 2. It stores the current time under packename +
		// "-appexit_timeintevel" (for package a.b the key is a.b-appexit_timeintevel) and sets
		// packename + "-app_pass" to true. Other positions, including the default 0, write
		// nothing.
		if (getTimeInterval() == 1 || getTimeInterval() == 2) {
			sharedPreferences
					.edit()
					.putLong(
							packename + "-"
									+ "appexit_timeintevel",
							System.currentTimeMillis()).commit();
			sharedPreferences.edit()
					.putBoolean(packename + "-" + "app_pass", true).commit();
		}
	}

	// get time interval
	public int getTimeInterval() {
		// Returns 0 when no position has been saved.
		return sharedPreferences.getInt("screenoff_outtime_position", 0);
	}
}
