/*
 * Shows a four-digit PIN pad and, depending on the intent extras it was started with, either
 * checks the entry against the stored "password" preference or asks for a new PIN twice and saves
 * it. onCreate reads the extras into mode fields and sets the prompt, handleClick sends each digit
 * press to handleDigitInput, and handleDigitInput runs whichever mode branches match before
 * routing to the next screen and finishing. inputBuffer, firstInput and firstStepDone carry the
 * entry state between presses. The static errorCount is shared by every instance in the process:
 * once it passes 4, digit presses only show a toast.
 */
package com.lanbetra.applock_plug_in.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.receiver.KeepAliveReceiver;
import com.lanbetra.applock_plug_in.util.LogUtil;
import com.lanbetra.applock_plug_in.util.PermissionUtil;

import java.util.ArrayList;

public class MainActivity extends BaseTitlebarActivity implements View.OnClickListener {

	/**
	 * Wrong-entry counter, static so it survives relaunching this activity; handleClick allows
	 * digits only while it is 4 or less, and a correct unlock sets it back to 0.
	 */
	static int				errorCount			= 0;
	/**
	 * Matched against "password_stytle_change_pattern"; selects the branch that sets a new PIN
	 * twice and saves stylePosition with it.
	 */
	String					patternChangeType;

	// 密码风格改变值
	String					passwordChangeType;

	/**
	 * Matched against "forgetpassword"; selects the branch that sets a new PIN twice after the
	 * forgot-password flow.
	 */
	String					typeForget;

	// 密码风格位置
	String					stylePosition;
	/**
	 * Non-null when the forgot-password flow began on an app's lock screen, because handleClick
	 * adds this extra when appsType is set; it decides where a reset returns to.
	 */
	String					forgetPassAppsType;

	// xiugai 是否从密码修改项点击的修改密码
	String					resetType;
	String					packageName;
	ImageView				appIcon;
	TextView				appLabel;

	// 缓存管理
	protected CacheManager	appLockManager;
	/**
	 * Taken from the "isHasPermission" extra, defaulting to true; when false, the mode branches
	 * are skipped and only the plain unlock or first-setup path runs.
	 */
	private boolean			hasPermission;

	com.afollestad.materialdialogs.MaterialDialog	dialog;
	ImageView				passwordDot1;
	ImageView				passwordDot2;
	ImageView				passwordDot3;
	ImageView				passwordDot4;
	TextView				digit1;
	TextView				digit2;
	TextView				digit3;
	TextView				digit4;
	TextView				digit5;
	TextView				digit6;
	TextView				digit7;
	TextView				digit8;
	TextView				digit9;
	TextView				digit0;
	LinearLayout			backLayout;
	LinearLayout			deleteLayout;
	TextView				passwordTitle;
	TextView				forgetPasswordView;
	SharedPreferences		prefs;
	/**
	 * True once the first of two matching entries has been taken; later four-digit entries are
	 * compared with firstInput.
	 */
	boolean					firstStepDone;
	String					appsType;
	String					typeChange;

	private final String	lockModeKey			= "lock mode";

	// 密码锁
	private final String	numberLockValue		= "number lock";
	/**
	 * Digits typed so far, never longer than 4; it is reset to "" after each full entry is
	 * handled.
	 */
	String					inputBuffer			= "";
	/**
	 * First of the two entries in a set-PIN flow, kept until the second entry is compared with it.
	 */
	String					firstInput			= "";

	// 从xml中获取String
	private String getResourceText(int id) {
		return getResources().getString(id);
	}

	private void showFirstPasswordPrompt()
	{
		passwordTitle.setText(getResourceText(R.string.first_put_password));
		forgetPasswordView.setText("");
	}

	/**
	 * Extra presses once four digits are in are ignored, so a fifth tap before the buffer is
	 * cleared changes nothing; each accepted digit lights one more dot.
	 */
	private void appendDigit(TextView textView)
	{
		if (inputBuffer.length() < 4)
		{
			inputBuffer += textView.getText().toString();
			updateDots(inputBuffer);
		}
	}

	/**
	 * commit() writes synchronously, so the new PIN is on disk before finish() runs.
	 */
	private void savePassword(String prefKey, String value)
	{
		prefs.edit().putString(prefKey, value).commit();
	}

	private String readPreference(String key, String defValue)
	{
		return prefs.getString(key, defValue);
	}

	private void showPutPasswordPrompt()
	{
		passwordTitle.setText(getResourceText(R.string.put_password));
	}

	private void showToast(int id)
	{
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each mode block below is a separate if that calls appendDigit on its own, so a launch is
	 * expected to carry only one mode extra. Every block acts only when the buffer reaches 4
	 * digits.
	 */
	private void handleDigitInput(TextView digit)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null && hasPermission)
		{
			// Checks the current PIN first; on a match it opens the style settings screen with the
			// package and style position passed through.
			if (passwordChangeType != null && passwordChangeType.equals("password_stytle_change")) // 密码锁 更改风格
			{
				appendDigit(digit);
				if (inputBuffer.length() == 4)
				{
					updateDots(inputBuffer);
					if (inputBuffer.equals(readPreference("password", "")))
					{
						Intent intent = new Intent();
						intent.putExtra("pkgName", packageName);
						intent.putExtra("password_stytle_change_digital", "password_stytle_change_digital");
						intent.putExtra("password_stytle_position", stylePosition);
						intent.setClass(this, LockPatternSettingActivity.class);
						startActivity(intent);
						finish();
					} else
					{
						// 密码不正确
						showToast(R.string.password_error);
						clearInputDelayed();
						inputBuffer = "";
					}
				}
			}

			// Two-entry flow: the first full entry is kept, the second must equal it, and then the
			// PIN and style position are saved.
			if (patternChangeType != null && patternChangeType.equals("password_stytle_change_pattern")) // 手势锁 更改风格
			{
				appendDigit(digit);
				if (inputBuffer.length() == 4)
				{
					if (!firstStepDone)
					{
						// The reset task is posted first, and the buffer is cleared right after,
						// so the next digit starts a fresh entry.
						clearInputDelayed();
						firstInput = inputBuffer;
						inputBuffer = "";
						firstStepDone = true;
						showSecondPasswordPrompt();
					} else if (firstInput.equals(inputBuffer))
					{
						// 第二次与第一次验证相等 ->finish
						// 存储密码
						savePassword("password", inputBuffer);
						// stylePosition must be a decimal integer string here, because
						// Integer.valueOf throws on null or non-numeric text.
						int iPos = Integer.valueOf(stylePosition);
						prefs.edit().putInt("password_stytle_position", iPos).commit();
						saveTrueFlag("boolean_first_run");
						showToast(R.string.change_success);

						// 记录锁模式
						BaseTrack.get(getApplicationContext()).trackEvent(lockModeKey,
								numberLockValue);

						finish();
					} else
					{
						// 密码输入不一致
						showToast(R.string.password_not_equal);
						clearInputDelayed();
						firstInput = "";
						inputBuffer = "";
						firstStepDone = false;
						showFirstPasswordPrompt();
					}
				}
			}

			// 忘记密码 type_forget.equals("forgetpassword")

			if (typeForget != null && typeForget.equals("forgetpassword")) // 忘记密码输入两次密码
			{
				appendDigit(digit);
				if (inputBuffer.length() == 4)
				{
					if (!firstStepDone)
					{
						clearInputDelayed();
						firstInput = inputBuffer;
						inputBuffer = "";
						firstStepDone = true;
						showSecondPasswordPrompt();
					} else if (firstInput.equals(inputBuffer))
					{
						// 第二次与第一次验证相等 ->finish
						// 存储密码
						savePassword("password", inputBuffer);
						saveTrueFlag("boolean_first_run");
						showToast(R.string.change_success);

						// When coming from an app's lock screen, clears that app's "screen_off_on"
						// flag and records the exit time so the app counts as unlocked; otherwise
						// it restarts the list screens in a new task.
						if (forgetPassAppsType != null)
						{
							// 清除程序已解锁状态
							if (!TextUtils.isEmpty(packageName))
							{
								prefs.edit().putBoolean("screen_off_on" + packageName, false).commit();
							}
							recordAppExitTime();
						} else
						{
							if (CacheManager.getInstance(this).hasRecommendedApps())
							{
								Intent intent = new Intent();
								// NEW_TASK together with CLEAR_TASK removes the task's existing
								// activities, so back from the list does not return to the reset
								// screens.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.setClass(this, AppListFragmentActivity.class);
								startActivity(intent);
							} else
							{
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.setClass(this, AppClassifyFragmentActivity.class);
								startActivity(intent);
							}

						}

						finish();
					} else
					{
						// 密码输入不一致
						showToast(R.string.password_not_equal);
						clearInputDelayed();
						firstInput = "";
						inputBuffer = "";
						firstStepDone = false;
						showFirstPasswordPrompt();
					}
				}

			}

			if (appsType != null)
			{
				// Unlocking a locked app: on a match it clears the app's pending-lock flag, resets
				// errorCount, records the unlock and finishes, which uncovers the app beneath.
				if (appsType.equals("lock_app")) // 锁应用
				{
					appendDigit(digit);
					if (inputBuffer.length() == 4)
					{
						updateDots(inputBuffer);
						if (inputBuffer.equals(readPreference("password", ""))) // 验证成功
						{

							// 清除未解锁状态
							if (!TextUtils.isEmpty(packageName))
							{
								prefs.edit().putBoolean("screen_off_on" + packageName, false).commit();
							}
							errorCount = 0;

							recordAppExitTime();
							AppMonitor.getInstance().recordUnlock(packageName);
							LogUtil.log("dddddddddd","ddddddddddd"+packageName);

							// Only one hard-coded package changes KeepAliveReceiver's flags on
							// unlock; exitToHome sets them back the other way.
							if (!TextUtils.isEmpty(packageName) && packageName.equals("lanbetra.toolbox.full")) {
								KeepAliveReceiver.broadcastEnabled = true;
								KeepAliveReceiver.setAllAppsLocked(this,false);
							}

							finish();


						} else
						{
							// 密码不正确
							showToast(R.string.password_error);
							clearInputDelayed();
							inputBuffer = "";
							errorCount++; //增加
							// The test is for exactly 5, so the delayed task is posted once, at
							// the fifth failure; after that handleClick blocks digits because
							// errorCount is above 4.
							if (errorCount == 5)    //五次后
							{
								new Handler().postDelayed(new ResetMainActivityFlagTask(this), 30000);

							}
						}
					}
				}
			}

			// 修改密码reset
			if (resetType != null && resetType.equals("xiugai"))
			{
				appendDigit(digit);
				if (inputBuffer.length() == 4)
				{
					updateDots(inputBuffer);
					if (!firstStepDone)
					{
						clearInputDelayed();
						firstInput = inputBuffer;
						inputBuffer = "";
						firstStepDone = true;
						showSecondPasswordPrompt();
					} else if (firstInput.equals(inputBuffer))
					{
						// 第二次与第一次验证相等 ->finish
						// 存储密码
						savePassword("password", inputBuffer);
						saveTrueFlag("boolean_first_run");
						showToast(R.string.change_success);
						finish();
					} else
					{
						// 密码输入不一致
						showToast(R.string.password_not_equal);
						clearInputDelayed();
						firstInput = "";
						inputBuffer = "";
						firstStepDone = false;
						showFirstPasswordPrompt();
					}
				}
			}

			// typeChange 是否是修改密码项的修改密码
			if (typeChange != null && typeChange.equals("changepassword")) // 修改密码
			{
				// 输入四位密码
				appendDigit(digit);
				if (inputBuffer.length() == 4)
				{
					updateDots(inputBuffer);
					if (inputBuffer.equals(readPreference("password", "")))
					{
						int iPos = prefs.getInt("password_stytle_position", 0);
						if (iPos != 0)
						{
							Intent intent = new Intent(this, LockPatternActivity.class);
							startActivity(intent);
						}
						// 四位密码是数字密码
						else
						{
							Intent intent = new Intent();
							intent.putExtra("xiugai", "xiugai");
							intent.setClass(this, MainActivity.class);
							startActivity(intent);
						}
						finish();
					} else
					{
						// 密码不正确
						showToast(R.string.password_error);
						clearInputDelayed();
						inputBuffer = "";
					}
				}
			}

			// Launches that have extras and permission end here; the paths below handle launches
			// with no extras or with hasPermission false.
			return;
		}

		// A PIN is already stored, so this is a plain unlock. Example: stored "1234", entry "1234"
		// resets errorCount and opens a list screen, while entry "1243" shows an error and adds
		// one to errorCount.
		if (!readPreference("password", "").equals(""))
		{
			appendDigit(digit);
			if (inputBuffer.length() == 4)
			{
				updateDots(inputBuffer);
				if (inputBuffer.equals(readPreference("password", "")))
				{
					errorCount = 0;

					// Without permission, every locked recommended or pinned app gets its lockTime
					// set to now before the list opens.
					if (!hasPermission) {
						ArrayList<AppInfo> recommendedApps = CacheManager.getInstance(getApplicationContext()).getRecommendedApps();
						for(AppInfo appInfo: recommendedApps) {
							if(appInfo.isLocked()) {
								appInfo.lockTime = System.currentTimeMillis();
								CacheManager.getInstance(getApplicationContext()).appDao.update(appInfo);
							}
						}

						ArrayList<AppInfo> pinnedApps = CacheManager.getInstance(getApplicationContext()).getPinnedApps();
						for(AppInfo appInfo: pinnedApps) {
							if(appInfo.isLocked()) {
								appInfo.lockTime = System.currentTimeMillis();
								CacheManager.getInstance(getApplicationContext()).appDao.update(appInfo);
							}
						}
					}
					// With permission, the list screen is opened when recommended apps exist and
					// the classify screen otherwise; without permission the list screen is always
					// opened, with the flag passed on.
					if (hasPermission)
					{
						if (CacheManager.getInstance(this).hasRecommendedApps())
						{

							Intent intent = new Intent();
							intent.putExtra("isHasPermission", hasPermission);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(this, AppListFragmentActivity.class);
							startActivity(intent);
						} else
						{
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(this, AppClassifyFragmentActivity.class);
							startActivity(intent);
						}

					} else
					{
						Intent intent = new Intent();
						intent.putExtra("isHasPermission", hasPermission);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(this, AppListFragmentActivity.class);
						startActivity(intent);
					}
					finish();
				} else
				{
					// 密码不正确
					showToast(R.string.password_error);
					clearInputDelayed();
					inputBuffer = "";
					errorCount++; // 增加

					if (errorCount == 5) // 五次后
					{
						// Counterpart of the lock_app branch, posting a different task class after
						// the same 30-second delay.
						new Handler().postDelayed(new ResetMainActivityCounterTask(this), 30000);
					}
				}
			}
		} else
		{
			// No PIN is stored yet, so this is first-time setup: the PIN must be entered twice the
			// same way before it is saved.
			appendDigit(digit);
			if (inputBuffer.length() == 4)
			{
				updateDots(inputBuffer);
				if (!firstStepDone)
				{
					clearInputDelayed();
					firstInput = inputBuffer;
					inputBuffer = "";
					firstStepDone = true;
					showSecondPasswordPrompt();
				} else if (firstInput.equals(inputBuffer))
				{
					// 存储密码
					savePassword("password", inputBuffer);
					saveTrueFlag("boolean_first_run");

					// Stamps lockTime on apps that are already marked locked, so they count as
					// freshly locked under the new PIN.
					for (AppInfo appInfo : (ArrayList<AppInfo>) CacheManager.getInstance(getApplicationContext()).getRecommendedApps()) {
						if (appInfo.isLocked()) {
							appInfo.lockTime = System.currentTimeMillis();
							CacheManager.getInstance(getApplicationContext()).appDao.update(appInfo);
						}
					}

					for (AppInfo appInfo : (ArrayList<AppInfo>) CacheManager.getInstance(getApplicationContext()).getPinnedApps()) {
						if (appInfo.isLocked()) {
							appInfo.lockTime = System.currentTimeMillis();
							CacheManager.getInstance(getApplicationContext()).appDao.update(appInfo);
						}
					}

					// 如果有推荐程序
					if (CacheManager.getInstance(this).hasRecommendedApps())
					{
						Intent intent = new Intent();
						intent.setClass(this, AppListFragmentActivity.class);
						startActivity(intent);
					} else
					{
						Intent intent = new Intent();
						intent.setClass(this, AppClassifyFragmentActivity.class);
						startActivity(intent);
					}

					finish();
				} else
				{
					// 密码输入不一致
					showToast(R.string.password_not_equal);
					clearInputDelayed();
					// 清空数据 再次输入
					firstInput = "";
					inputBuffer = "";
					firstStepDone = false;
					showFirstPasswordPrompt();
				}
			}
		}

	}

	/**
	 * Lights only the dot for the current length, which relies on each single append having
	 * already lit the earlier dots. Example: buffer "12" lights dot 2 only.
	 */
	private void updateDots(String inputBuffer)
	{
		if (inputBuffer.length() == 1)
		{
			passwordDot1.setImageResource(R.drawable.password_blue);
		} else if (inputBuffer.length() == 2)
		{
			passwordDot2.setImageResource(R.drawable.password_blue);
		} else if (inputBuffer.length() == 3)
		{
			passwordDot3.setImageResource(R.drawable.password_blue);
		} else if (inputBuffer.length() == 4)
		{
			passwordDot4.setImageResource(R.drawable.password_blue);
		}
	}

	private void showSecondPasswordPrompt()
	{
		passwordTitle.setText(getResourceText(R.string.second_put_password));
	}

	private void saveTrueFlag(String flagName)
	{
		prefs.edit().putBoolean(flagName, true).commit();
	}

	/**
	 * Writes the exit time and the "-app_pass" flag only when screenoff_outtime_position is 1 or
	 * 2. The keys are built from packageName, so a null package gives keys that start with "null".
	 */
	private void recordAppExitTime()
	{
		if (getScreenOffOuttime() == 1 || getScreenOffOuttime() == 2)
		{
			// 记住退出时间
			prefs.edit().putLong(packageName + "-appexit_timeintevel", System.currentTimeMillis()).commit();
			prefs.edit().putBoolean(packageName + "-app_pass", true).commit();
		}
	}

	/**
	 * Posts ResetPasswordIconsTask with a 100 ms delay on a Handler tied to the calling thread's
	 * looper; callers clear the buffer themselves.
	 */
	private void clearInputDelayed()
	{
		new Handler().postDelayed(new ResetPasswordIconsTask(this), 100);
	}

	private void showErrorCountToast()
	{
		Toast.makeText(this, getString(R.string.errorcount), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shared by the hardware back key and both back buttons. In forgot-password mode it returns to
	 * the app list or to a "xiugai" relaunch; in lock_app mode it leaves the locked app's screen
	 * by going home; with any other appsType value it does nothing.
	 */
	private void exitToHome()
	{
		if (typeForget != null && typeForget.equals("forgetpassword")) // 忘记密码 返回
		{
			if (forgetPassAppsType != null && forgetPassAppsType.equals("apps_tpye_forgetpass")) // 来源于应用列表
			{
				finish();
			} else
			{
				Intent intent = new Intent();
				intent.putExtra("xiugai", "xiugai");
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}

		} else if (appsType != null)
		{
			Log.i("mainactivity-->", appsType);
			if (appsType.equals("lock_app"))
			{
				// Checks the cache first and falls back to the "_locked" preference for that
				// package before changing KeepAliveReceiver's flags.
				boolean locked =
						CacheManager.getInstance(getApplicationContext()).isLockedPackage("lanbetra.toolbox.full");
				if (!locked)
				{
					locked = prefs.getBoolean("lanbetra.toolbox.full" + "_locked",
							false);
				}
				if (locked)
				{
					KeepAliveReceiver.broadcastEnabled = false;
					KeepAliveReceiver.setAllAppsLocked(this, true);
				}
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Kills the locked app's background processes before the home screen is shown, so
				// the app does not stay open behind the lock.
				activityManager.killBackgroundProcesses(packageName);

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// NO_HISTORY keeps the launched home activity off the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
			}
		} else
		{
			Log.i("mainactivity-->", "is null");
			finish();
		}
	}

	/**
	 * Index of the chosen relock-timeout option; 0 when never set, which makes recordAppExitTime
	 * do nothing.
	 */
	private int getScreenOffOuttime()
	{
		return prefs.getInt("screenoff_outtime_position", 0);
	}

	@Override
	public void onBackPressed()
	{
		exitToHome();
	}

	@Override
	public void onClick(View v)
	{
		handleClick(v);
	}

	/**
	 * Delete removes the last digit and greys that digit's dot, for example "123" becomes "12" and
	 * dot 3 goes grey; on an empty buffer it does nothing.
	 */
	private void handleClick(View v)
	{
		switch (v.getId())
		{
		case R.id.delete_text:
			if (inputBuffer.length() == 1)
			{
				passwordDot1.setImageResource(R.drawable.password_gry);
				inputBuffer = inputBuffer.substring(0, 0);
			} else if (inputBuffer.length() == 2)
			{
				passwordDot2.setImageResource(R.drawable.password_gry);
				inputBuffer = inputBuffer.substring(0, 1);
			} else if (inputBuffer.length() == 3)
			{
				passwordDot3.setImageResource(R.drawable.password_gry);
				inputBuffer = inputBuffer.substring(0, 2);
			} else if (inputBuffer.length() == 4)
			{
				passwordDot4.setImageResource(R.drawable.password_gry);
				inputBuffer = inputBuffer.substring(0, 3);
			}
			break;
		case R.id.digitalpass_text1:
			// Digits are accepted only while errorCount is 4 or less; from the fifth failure on,
			// every digit press shows the error-count toast instead.
			if (errorCount <= 4)
			{
				handleDigitInput(digit1);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text2:
			if (errorCount <= 4)
			{
				handleDigitInput(digit2);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text3:
			if (errorCount <= 4)
			{
				handleDigitInput(digit3);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text4:
			if (errorCount <= 4)
			{
				handleDigitInput(digit4);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text5:
			if (errorCount <= 4)
			{
				handleDigitInput(digit5);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text6:
			if (errorCount <= 4)
			{
				handleDigitInput(digit6);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text7:
			if (errorCount <= 4)
			{
				handleDigitInput(digit7);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text8:
			if (errorCount <= 4)
			{
				handleDigitInput(digit8);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text9:
			if (errorCount <= 4)
			{
				handleDigitInput(digit9);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.digitalpass_text0:
			if (errorCount <= 4)
			{
				handleDigitInput(digit0);
			} else
			{
				showErrorCountToast();
			}

			break;
		case R.id.text_forgetpassword:
			// With no security answer saved there is nothing to check, so a dialog is shown and
			// RestartMainDialogCallback handles its buttons; otherwise QuestionActivity opens,
			// carrying this app's context when appsType is set.
			if (TextUtils.isEmpty(prefs.getString("quesion_ans", ""))) //如果为空，重置
			{
				dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
						.title(R.string.password_reset_tip_title)
						.positiveText(R.string.confirm)
						.positiveColor(getResources().getColor(R.color.common_title_bg))
						.negativeText(R.string.cancel).callback(new RestartMainDialogCallback(this)).show();
			} else
			{
				Intent intent = new Intent();
				if (appsType != null)
				{
					intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
					intent.putExtra("pkgName", packageName);
					intent.putExtra("apps_type", appsType);
				}
				intent.putExtra("question_password", "question_password");
				intent.setClass(this, QuestionActivity.class);
				startActivity(intent);

			}
			// Logged on every tap of the forgot-password link, whichever branch ran.
			BaseTrack.get(getApplicationContext()).trackEvent(lockModeKey, "v8_applock_forgetpw");
			break;
		case R.id.fanhui_text:
		case R.id.titlebar_back_ll:
			exitToHome();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Fixes the orientation to the shape the display has at creation, so rotating the device
		// does not recreate the activity mid-entry.
		if (width > height)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.digitalpass);

		// The cache is set up only when the activity is not already finishing.
		if (!isFinishing())
		{
			appLockManager = CacheManager.getInstance(this);
			appLockManager.init(this);
		}

		// All PIN and lock state lives in a private preferences file named after this app's
		// package.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		passwordDot1 = (ImageView) findViewById(R.id.password_text1);
		passwordDot2 = (ImageView) findViewById(R.id.password_text2);
		passwordDot3 = (ImageView) findViewById(R.id.password_text3);
		passwordDot4 = (ImageView) findViewById(R.id.password_text4);

		digit1 = (TextView) findViewById(R.id.digitalpass_text1);

		digit1.setOnClickListener(this);
		digit2 = (TextView) findViewById(R.id.digitalpass_text2);
		digit2.setOnClickListener(this);

		digit3 = (TextView) findViewById(R.id.digitalpass_text3);

		digit3.setOnClickListener(this);
		digit4 = (TextView) findViewById(R.id.digitalpass_text4);
		digit4.setOnClickListener(this);

		digit5 = (TextView) findViewById(R.id.digitalpass_text5);
		digit5.setOnClickListener(this);

		digit6 = (TextView) findViewById(R.id.digitalpass_text6);
		digit6.setOnClickListener(this);

		digit7 = (TextView) findViewById(R.id.digitalpass_text7);
		digit7.setOnClickListener(this);

		digit8 = (TextView) findViewById(R.id.digitalpass_text8);
		digit8.setOnClickListener(this);

		digit9 = (TextView) findViewById(R.id.digitalpass_text9);
		digit9.setOnClickListener(this);

		digit0 = (TextView) findViewById(R.id.digitalpass_text0);
		digit0.setOnClickListener(this);

		passwordTitle = (TextView) findViewById(R.id.text_password_title);

		forgetPasswordView = (TextView) findViewById(R.id.text_forgetpassword);
		forgetPasswordView.setOnClickListener(this);

		backLayout = (LinearLayout) findViewById(R.id.fanhui_text);
		backLayout.setOnClickListener(this);

		deleteLayout = (LinearLayout) findViewById(R.id.delete_text);
		deleteLayout.setOnClickListener(this);

		findViewById(R.id.titlebar_back_ll).setOnClickListener(this);

		packageName = getIntent().getStringExtra("pkgName");

		String password = prefs.getString("password", "");
		// The underlined forgot-password link is shown only when a digit PIN exists (style
		// position 0 and a non-empty password).
		if (prefs.getInt("password_stytle_position", 0) == 0 && !TextUtils.isEmpty(password)) { // 密码类型 + 密码不为空
			// 忘记密码下划线
			String underline = "<U>" + getResourceText(R.string.forget_password) + "</U>";
			forgetPasswordView.setText(Html.fromHtml(underline));
		} else {
			forgetPasswordView.setText("");
		}
		Intent intent = getIntent();
		if (intent != null)
		{
			// The default of true means a launch without this extra is treated as having
			// permission.
			hasPermission = intent.getBooleanExtra("isHasPermission", true);
		}
		Bundle extras = getIntent().getExtras();
		// Mode extras are read only here; with no extras, or no permission, the fields stay null
		// and the prompt depends only on whether a PIN is stored.
		if (extras != null && hasPermission)
		{
			appsType = getIntent().getStringExtra("apps_type");
			typeChange = getIntent().getStringExtra("type_change");
			typeForget = getIntent().getStringExtra("type_forget");
			// 密码风格修改
			passwordChangeType = getIntent().getStringExtra("password_stytle_change");

			// 手势风格修改
			patternChangeType = getIntent().getStringExtra("password_stytle_change_pattern");

			// 风格的位置
			stylePosition = getIntent().getStringExtra("password_stytle_position");

			// 忘记密码来源
			forgetPassAppsType = getIntent().getStringExtra("apps_tpye_forgetpass");

			// 修改密码
			resetType = getIntent().getStringExtra("xiugai");
			if (resetType != null && resetType.equals("xiugai"))
			{
				forgetPasswordView.setText("");
				showFirstPasswordPrompt();
			}
			if (patternChangeType != null && patternChangeType.equals("password_stytle_change_pattern"))
			{
				showFirstPasswordPrompt();
			}

			if (passwordChangeType != null && passwordChangeType.equals("password_stytle_change"))
			{
				showPutPasswordPrompt();
			}
			// Either prompt-setting check can match; a later one overwrites the title set by an
			// earlier one.
			if (typeChange != null && extras.getString("type_change").equals("changepassword"))
			{
				showPutPasswordPrompt();
			}
			if (typeForget != null && extras.getString("type_forget").equals("forgetpassword"))
			{
				showFirstPasswordPrompt();
			}

			if (appsType != null)
			{
				showPutPasswordPrompt();
			}

		} else
		{
			if (!readPreference("password", "").equals(""))
			{
				showPutPasswordPrompt();
			} else
			{
				showFirstPasswordPrompt();
			}
		}

		appIcon = (ImageView) findViewById(R.id.app_icon);
		appLabel = (TextView) findViewById(R.id.app_text);
		PackageManager packageManager = getPackageManager();
		try
		{
			// Shows the target app's icon and label; when the package cannot be found the
			// exception is caught and the layout's default views stay.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
			appLabel.setText(applicationInfo.loadLabel(packageManager));
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Checked on every resume, so losing the required permission while away sends the user to
	 * Splash and closes this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!PermissionUtil.hasPermission(getApplicationContext())) {
			startActivity(new Intent(MainActivity.this, Splash.class));
			finish();
		}
	}
}
