/*
 * Shows a pattern-lock screen that creates, changes or checks the stored pattern, with the mode
 * chosen from the launching intent's extras. onCreate builds the views and calls initData, which
 * reads the extras to pick a title and mode. patternData then hooks the drawing view so that each
 * finished pattern goes to cofingPassword. Fields carry state between steps: isture and
 * firstPassword hold the first entry of a two-step creation, and the static errorCount counts
 * wrong entries across instances. The pattern, style position and lock flags live in private
 * SharedPreferences, and any pause finishes the screen.
 */
package com.lanbetra.applock_plug_in;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

import java.util.List;

// 处理Home键，清除锁屏的页面。
public class LockPatternActivity extends Activity implements View.OnClickListener {
	// 是否绘制成功
	boolean isture;
	// 绘出的图案
	private LockPatternView lockPatternView;
	/**
	 * Created in patternData; its static patternToString gives the string form of a drawn cell
	 * list that is compared and stored.
	 */
	private LockPatternUtils lockPatternUtils;
	private TextView text_forgetpassword;
	/**
	 * Hold the "type_change" and "type_forget" extras; each selects a flow only when it equals
	 * "changepassword" or "forgetpassword".
	 */
	String changepassword, forgetpassword;
	/**
	 * The "apps_type" extra; any non-null value means the screen is guarding an app, and only
	 * "lock_app" leads to checking and unlocking.
	 */
	String apps_type;
	/**
	 * Package from the "name" extra, used for the icon and label, the service extra, the kill call
	 * and the per-app preference keys.
	 */
	String packename;
	TextView textView;
	ImageView imageView;
	String password_stytle_change,password_stytle_position;
	String password_stytle_change_digital;
	LinearLayout linear_pattern_title;
	/**
	 * xiugai equal to "xiugai" selects the two-step re-entry flow; a non-null apps_tpye_forgetpass
	 * makes a finished reset unlock the app instead of opening BFragment.
	 */
	String xiugai,apps_tpye_forgetpass;

	/**
	 * Preference file named after this package; every read and write in this class goes through
	 * it.
	 */
	SharedPreferences sharedPreferences;
	private TextView text_password_title;

	// 第一次输入的图案
	String firstPassword = "";
	// 连续输错的次数
	static int errorCount = 0;

	/**
	 * Category and label sent with the tracking event after a successful style change.
	 */
	private final String CAT_STRING = "lock mode";
	private final String LABEL_STRING = "pattern lock";

	// 提示是否在绘图
	public static boolean PatternInvisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WindowManager mWindowManager = (WindowManager) getApplicationContext()
		        .getSystemService(Context.WINDOW_SERVICE);
		//横竖屏处理
		int width = mWindowManager.getDefaultDisplay().getWidth();
		int height = mWindowManager.getDefaultDisplay().getHeight();
		// Fixes the orientation to the display's shape at launch: wider than tall gives landscape,
		// otherwise portrait, e.g. 1920 by 1080 is landscape.
		if (width > height) {
			Log.i("HORIZONTAL", "HORIZONTAL!!!!!!");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.i("VERTICAL", "VERTICAL!!!!!!");
		}
		setContentView(R.layout.pattern_pass);
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Must run before initData, which writes into text_forgetpassword and text_password_title
		// found here.
		ininView();
		packename = getIntent().getStringExtra("name");
		initData();
		LinearLayout lockpattern = (LinearLayout) findViewById(R.id.lockpatternview_ll);
		// The pattern view is built in code and fills the placeholder layout; patternData needs it
		// to exist before it registers its listener.
		lockPatternView = new LockPatternView(this);
		lockpattern.addView(lockPatternView, new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		imageView = (ImageView) findViewById(R.id.pattern_app_icon);
		textView = (TextView) findViewById(R.id.pattern_app_text);

		// Needs packename and both views found above.
		initAppInfo();

		patternData();
		// Runs on every creation of the screen, not only the first one.
		setInstalDatail();

	}

	

	/**
	 * 如果直接设置密码的话，默认按照推荐方案，第一手安装检测默认上锁<br>
	 */
	@SuppressLint("NewApi")
	public void setInstalDatail() {

		// When "app_protection" is on (true if never saved), stores a locked flag for the package
		// installer; from Lollipop on the key names the whole installer package, and before that
		// only its uninstaller activity.
		if (sharedPreferences.getBoolean("app_protection", true)) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				sharedPreferences
						.edit()
						.putBoolean("com.android.packageinstaller_locked",
								true).commit();
			} else {
				sharedPreferences
						.edit()
						.putBoolean(
								"com.android.packageinstaller.UninstallerActivity_locked",
								true).commit();
			}

		}
	}

	/**
	 * 图案绘制
	 */
	public void patternData() {
		lockPatternUtils = new LockPatternUtils(this);
		// 图形绘制监听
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
				        // Whatever the outcome, the drawing is wiped half a second later, so a
				        // Wrong display shows briefly and the next pattern starts on an empty
				        // grid.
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
	 * Sets the title and PatternInvisible from the extras. The checks are separate ifs, so when
	 * several extras are present the last match wins; for example "xiugai" together with apps_type
	 * ends with the put-password title and PatternInvisible true. Without extras, a non-empty
	 * stored password means check and an empty one means create.
	 */
	public void initData() {
		// 判断是否显示忘记密码

		if (getBoolean_Sharepre("boolean_forgetword", false)) {
			String forgetLink = "<U>"
			        + getTextView(R.string.forget_password)
			        + "</U>";
			text_forgetpassword.setText(Html.fromHtml(forgetLink));
		} else {
			text_forgetpassword.setText("");
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			password_stytle_change = getIntent().getStringExtra(
			        "password_stytle_change");
			password_stytle_change_digital = getIntent().getStringExtra(
			        "password_stytle_change_digital");
			apps_type = getIntent().getStringExtra("apps_type");
			changepassword = getIntent().getStringExtra("type_change");
			forgetpassword = getIntent().getStringExtra("type_forget");
			password_stytle_position = getIntent()
			        .getStringExtra("password_stytle_position");
			apps_tpye_forgetpass = getIntent().getStringExtra(
			        "apps_tpye_forgetpass");
			xiugai = getIntent().getStringExtra("xiugai");

			if (xiugai != null && xiugai.equals("xiugai")) {
				FirstPut_Password();
				PatternInvisible = false;
				Log.i("xiugai", "====");
			}
			// 增加修改密码的样式
			if (password_stytle_change_digital != null
			        && password_stytle_change_digital
			                .equals("password_stytle_change_digital")) {
				FirstPut_Password();
				PatternInvisible = false;
				Log.i("修改样式样式", "====");
			}
			// 更改密码样式
			if (password_stytle_change != null
			        && password_stytle_change.equals("password_stytle_change")) {
				ConfingPut_Password();
				PatternInvisible = false;
				Log.i("更改密码样式", "====");
			}
			// 更改密码密码
			if (changepassword != null
			        && bundle.getString("type_change").equals("changepassword")) {
				ConfingPut_Password();
				PatternInvisible = false;
				Log.i("修改密码密码", "====");
			}
			// 忘记密码
			if (forgetpassword != null
			        && bundle.getString("type_forget").equals("forgetpassword")) {
				FirstPut_Password();
				PatternInvisible = false;
				Log.i("忘记密码", "====");
			}
			// 程序锁的时候，第一次打开需要记录。
			if (apps_type != null) {
				ConfingPut_Password();
				PatternInvisible = true;

			}
		} else {
			Log.i("bundle", "空");

			// 不为空的时候输入密码,为空的时候创建密码，用字数判断，选择第一次直接输入，在经过确认
			if (!getString_SharePreferneces("password", "").equals("")) {
				ConfingPut_Password();
				PatternInvisible = true;
			} else {
				FirstPut_Password();
				PatternInvisible = false;
			}
		}

	}

	//板面的第一次输入密码。
	public void FirstPut_Password() {

		// The forget link is blanked while a new pattern is being entered.
		setTextView(text_password_title,
		        getTextView(R.string.first_put_password));
		text_forgetpassword.setText("");
	}

	//正常的更改密码输入
	public void ConfingPut_Password() {

		setTextView(text_password_title, getTextView(R.string.put_password));
	}

	//板面的第二次输入密码
	public void SecondPut_Password() {

		setTextView(text_password_title,
		        getTextView(R.string.second_put_password));
	}

	public void setTextView(TextView textView, String string) {
		textView.setText(string);
	}

	public String getTextView(int id) {
		return getResources().getString(id);
	}

	public void ininView() {
		text_password_title = (TextView) findViewById(R.id.text_password_title);
		text_forgetpassword = (TextView) findViewById(R.id.text_forgetpassword);
		text_forgetpassword.setOnClickListener(this);
		linear_pattern_title = (LinearLayout) findViewById(R.id.linear_pattern_title);
		linear_pattern_title.setOnClickListener(this);
	}

	/**
	 * Handles one finished pattern according to the mode initData chose. As there, the branches
	 * are separate ifs tested in turn. Two-step flows keep the first entry in firstPassword with
	 * isture true; a matching second entry is saved, and a mismatch clears both fields and sets
	 * the title back to the first step. Without extras, the pattern is either checked against
	 * "password" or goes through the two-step creation.
	 */
	public void cofingPassword(List<LockPatternView.Cell> pattern) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 修改逻辑
			if (password_stytle_change_digital != null
			        && password_stytle_change_digital
			                .equals("password_stytle_change_digital")) {
				if (!isture) {
					// Rejects a pattern whose string length divided by three is below four: length
					// 9 gives 3 and shows the pass_four toast, while length 12 gives 4 and is
					// accepted.
					if (LockPatternUtils.patternToString(pattern).length() / 3 < 4) {
						setToastText(R.string.pass_four);
					} else {
						firstPassword = LockPatternUtils.patternToString(pattern);
						isture = true;
						
						
						SecondPut_Password();
					}
				} else {
					if (firstPassword.equals(LockPatternUtils
					        .patternToString(pattern))) {
						// Saving also stores the chosen style position and marks
						// "boolean_first_run" before closing.
						saveString_SharePreferneces("password",
						        LockPatternUtils.patternToString(pattern));
						saveInt_SharePreferneces("password_stytle_position",
						        Integer.valueOf(password_stytle_position));
						saveBoolean_Sharepre("boolean_first_run", true);

						setToastText(R.string.change_success);

						BaseTrack track = BaseTrack.get(getApplicationContext());
						track.trackEvent(CAT_STRING, LABEL_STRING);
						
						Activityfinish();
					} else {
						setToastText(R.string.password_not_equal);
						firstPassword = "";
						isture = false;
						FirstPut_Password();
					}

				}
			}
			// 增加修改密码的样式
			if (password_stytle_change != null
			        && password_stytle_change.equals("password_stytle_change")) {
				// The current pattern must match before a style switch; MainActivity then opens
				// with the chosen position.
				if (LockPatternUtils.patternToString(pattern).equals(
				        getString_SharePreferneces("password", ""))) {
					Intent intent = new Intent();
					intent.putExtra("password_stytle_change_pattern",
					        "password_stytle_change_pattern");
					// 将样式传回。
					intent.putExtra("password_stytle_position",
					        password_stytle_position);
					intent.setClass(LockPatternActivity.this,
					        MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					// The Wrong mode stays until the delayed clearPattern in the listener.
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					setToastText(R.string.password_error);

				}
			}

			// 忘记密码的时候输入密码
			if (forgetpassword != null && forgetpassword.equals("forgetpassword")) {
				if (!isture) {
					if (LockPatternUtils.patternToString(pattern).length() / 3 < 4) {
						setToastText(R.string.pass_four);
					} else {
						firstPassword = LockPatternUtils.patternToString(pattern);
						isture = true;
						SecondPut_Password();
					}
				} else {
					if (firstPassword.equals(LockPatternUtils
					        .patternToString(pattern))) {
						saveString_SharePreferneces("password",
						        LockPatternUtils.patternToString(pattern));
						saveBoolean_Sharepre("boolean_first_run", true);
						setToastText(R.string.change_success);
						// When started from a guarded app, a finished reset unlocks that app with
						// the same steps as a correct entry in the lock_app branch; otherwise
						// BFragment opens.
						if (apps_tpye_forgetpass != null) {
							setupService();
							sharedPreferences.edit()
									.putBoolean("screen_off_on", false)
									.commit();
							setExitApp_Timer();
						} else {
							Intent intent = new Intent();
							intent.setClass(LockPatternActivity.this,
							        BFragment.class);
							startActivity(intent);	
						}
						
						Activityfinish();
					} else {
						setToastText(R.string.password_not_equal);
						firstPassword = "";
						isture = false;
						FirstPut_Password();
					}
				}
			}

			// 程序锁和更改密码样式的时候判断。
			if (apps_type != null) {
				Log.i("apps_type", apps_type + "==");
				if (apps_type.equals("lock_app")) {
					if (LockPatternUtils.patternToString(pattern).equals(
					        getString_SharePreferneces("password", ""))) {
						// A correct entry starts the listener service, clears "screen_off_on",
						// records the re-lock timer, closes the screen and sets errorCount back to
						// zero.
						setupService();
						sharedPreferences.edit()
						        .putBoolean("screen_off_on", false).commit();
						setExitApp_Timer();						
						// For this one package name the KeepAliveReceiver flag is also set and
						// committed.
						if (packename.equals("lanbetra.toolbox.full")) {
							KeepAliveReceiver.aio_applock = true;
							KeepAliveReceiver.Commit(this, false);
						}						
						Activityfinish();
						errorCount = 0;
						
					} else {
						lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						setToastText(R.string.password_error);
						// 错误达到5次时，30秒后重置计数
						errorCount++;
						// Only the exact fifth failure schedules a reset, so at most one is
						// pending; 30 seconds later the count is zero and patterns are checked
						// again.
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

			// Here the length rule is checked before both steps, while the branches above check it
			// only on the first entry.
			if (xiugai != null && xiugai.equals("xiugai")) {
				if (LockPatternUtils.patternToString(pattern).length() / 3 < 4) {
					setToastText(R.string.pass_four);
				} else {
					if (!isture) {
						firstPassword = LockPatternUtils.patternToString(pattern);
						isture = true;
						setToastText(R.string.second_put_password);
						SecondPut_Password();
					} else {
						if (firstPassword.equals(LockPatternUtils
						        .patternToString(pattern))) {
							saveString_SharePreferneces("password",
							        LockPatternUtils.patternToString(pattern));
							saveBoolean_Sharepre("boolean_first_run", true);
							setToastText(R.string.change_success);
							Activityfinish();
						} else {
							// 不一样的时候，需要清空掉本次所有记录
							setToastText(R.string.password_not_equal);
							firstPassword = "";
							isture = false;
							FirstPut_Password();
						}
					}
				}
			}
			// 设置修改的时候验证密码
			if (changepassword != null
			        && changepassword.equals("changepassword")) {
				if (LockPatternUtils.patternToString(pattern).equals(
				        getString_SharePreferneces("password", ""))) {
					// A stored style position of 0, or none saved, returns to MainActivity; any
					// other position reopens this screen with "xiugai" so a new pattern is entered
					// twice.
					if (sharedPreferences
					        .getInt("password_stytle_position", 0) == 0) {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					} else {
						// 调用的时候输入密码
						Intent intent = new Intent();
						intent.putExtra("xiugai", "xiugai");
						intent.setClass(LockPatternActivity.this,
						        LockPatternActivity.class);
						startActivity(intent);
					}
					Activityfinish();
				} else {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					setToastText(R.string.password_error);
				}
			}
		} else {
			// 不为空的时候输入密码,为空的时候创建密码，用字数判断，选择第一次直接输入，在经过确认
			if (!getString_SharePreferneces("password", "").equals("")) {
				// 校验密码
				if (LockPatternUtils.patternToString(pattern).equals(
				        getString_SharePreferneces("password", ""))) {
					// A correct pattern opens BFragment and sets the error count back to zero.
					Intent intent = new Intent();
					intent.setClass(LockPatternActivity.this, BFragment.class);
					startActivity(intent);
					Activityfinish();
					errorCount = 0;
				} else {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					setToastText(R.string.password_error);
					// 错误达到5次时，30秒后重置计数
					errorCount++;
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
				if (LockPatternUtils.patternToString(pattern).length() / 3 < 4) {
					setToastText(R.string.pass_four);
				} else {
					if (!isture) {
						firstPassword = LockPatternUtils.patternToString(pattern);
						isture = true;
						Toast.makeText(this,
						        getResources()
						                .getString(R.string.second_put_password),
						        Toast.LENGTH_SHORT)
						        .show();
						SecondPut_Password();
					} else {
						if (firstPassword.equals(LockPatternUtils
						        .patternToString(pattern))) {
							saveString_SharePreferneces("password",
							        LockPatternUtils.patternToString(pattern));
							saveBoolean_Sharepre("boolean_first_run", true);
							// First-time creation also stores style position 1 and goes on to
							// QuestionActivity.
							saveInt_SharePreferneces("password_stytle_position", 1);
							Intent intent = new Intent();
							intent.setClass(this, QuestionActivity.class);
							startActivity(intent);
							Activityfinish();
						} else {
							Toast.makeText(
							        this,
							        getResources()
							                .getString(
							                        R.string.password_not_equal),
							        Toast.LENGTH_SHORT).show();
							firstPassword = "";
							isture = false;
							FirstPut_Password();
						}
					}
				}

			}
		}
	}

	public void setToastText(int text) {
		Toast.makeText(this, getResources().getString(text),
		        Toast.LENGTH_SHORT).show();
	}

	public void saveString_SharePreferneces(String key, String password) {

		// commit() writes synchronously before returning, so the value is on disk before the next
		// step runs.
		sharedPreferences.edit().putString(key, password).commit();
	}

	public String getString_SharePreferneces(String key, String defValue) {

		return sharedPreferences.getString(key, defValue);
	}

	public void saveBoolean_Sharepre(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean_Sharepre(String key, boolean value) {
		return sharedPreferences.getBoolean(key, value);
	}

	/**
	 * Back and a tap on the title both come here. A "lock_app" screen goes to the home screen, a
	 * screen without apps_type just closes, and any other apps_type value does nothing.
	 */
	public void FinishMainActivity() {
		if (apps_type != null) {
			if (apps_type.equals("lock_app")) {
				ToMainLaunch();
			}
		} else {
			Activityfinish();
		}
	}

	/**
	 * 结束当前Activity，解锁该程序，回退到主界面
	 */
	public void ToMainLaunch() {
		// If the locked flag for that same package is stored, the KeepAliveReceiver flag is
		// cleared and committed.
		if (sharedPreferences.getBoolean("lanbetra.toolbox.full_locked", false)) {
			Log.i("ToMainLaunch", "ToMainLaunch");
			KeepAliveReceiver.aio_applock = false;
			KeepAliveReceiver.Commit(this, true);
		}
		// 停掉当前的程序后，在后台运行的程序
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Kills the guarded app's background processes and then opens the home screen;
		// FLAG_ACTIVITY_NO_HISTORY keeps that launch out of the history stack.
		mActivityManager.killBackgroundProcesses(packename);

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		Activityfinish();
	}

	/**
	 * describe:获取应用程序的名称，以及应用程序的图标
	 * 
	 */
	private void initAppInfo() {
		PackageManager pManager = getPackageManager();

		// If the package is not found, the error is printed and the icon and label stay as the
		// layout set them.
		try {
			ApplicationInfo info = pManager
			        .getApplicationInfo(packename,
			                PackageManager.GET_META_DATA);

			imageView.setImageDrawable(info.loadIcon(pManager));
			textView.setText(info.loadLabel(pManager));// 获取应用程序的名字
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		FinishMainActivity();
	}

	public void Activityfinish() {

		finish();

	}

	private void setupService() {
		/**
		 * 当锁被设置成开启服务时，并且APP在APP锁黑名单中时，服务被开启。
		 */
		if (sharedPreferences.getBoolean("start_applock", true)) {
			Intent intent = new Intent();
			intent.putExtra("passApp", packename);
			intent.setClass(this, AppStartListenerService.class);
			startService(intent);
		}
	}

	public void saveInt_SharePreferneces(String key, int position) {

		sharedPreferences.edit().putInt(key, position).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forgetpassword:
			Intent intent = new Intent();
			// 程序运行时忘记密码
			if (apps_type != null) {
				intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
				intent.putExtra("name", packename);
				intent.putExtra("apps_type", apps_type);
			}
			intent.putExtra("question_password", "question_password");
			intent.setClass(LockPatternActivity.this, QuestionActivity.class);
			startActivity(intent);
			Activityfinish();

			break;

		case R.id.linear_pattern_title:
			FinishMainActivity();
			break;
		}

	}

	/**
	 * 
	 * 设置锁时间间隔<br>
	 */
	public void setExitApp_Timer() {
		// Only timeout positions 1 and 2 store the unlock time and a pass flag, under keys
		// prefixed by the package: "a.b" gives "a.b-appexit_timeintevel" and "a.b-app_pass".
		// Position 0, the default, stores nothing.
		if (getTimeInterval() == 1 || getTimeInterval() == 2) {
			sharedPreferences
					.edit()
					.putLong(packename + "-" + "appexit_timeintevel",
							System.currentTimeMillis()).commit();
			sharedPreferences.edit()
					.putBoolean(packename + "-" + "app_pass", true).commit();
		}

	}

	/**
	 * 
	 * 获取超时时间<br>
	 * 
	 * @return
	 */
	public int getTimeInterval() {
		return sharedPreferences.getInt("screenoff_outtime_position", 0);
	}
	
	@Override
	protected void onPause() {
		// Finishing on every pause means that Home or a switch to another app discards this
		// screen, so the next lock opens a new instance with isture and firstPassword reset.
		super.onPause();
		
		// 锁屏的状态下，启动程序后，按下Home键，去打开别的程序,需要在结束
		

		finish();
		
	}
}
