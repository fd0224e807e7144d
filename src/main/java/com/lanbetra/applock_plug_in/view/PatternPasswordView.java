/*
 * Pattern lock screen shown as an overlay, used both to unlock a monitored app and to create or
 * change the stored pattern. The constructor reads the intent: pkgName decides between the app
 * handlers and the settings-entry path, and the other extras pick the title and
 * LockPatternActivity.patternInvisible. Each completed pattern comes through
 * PatternListenerForwarder into onPatternEntered, which encodes it with PatternEncoder and either
 * compares it with the "password" preference or saves it there. Two-step entry keeps the first
 * pattern in firstPattern and hasFirstEntry until a second, matching one is saved. Unlock failures
 * are counted in the static failedAttempts, and five of them block checking for 30 seconds.
 */
package com.lanbetra.applock_plug_in.view;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.activity.AppClassifyFragmentActivity;
import com.lanbetra.applock_plug_in.activity.AppListFragmentActivity;
import com.lanbetra.applock_plug_in.activity.LockPatternActivity;
import com.lanbetra.applock_plug_in.activity.QuestionActivity;
import com.lanbetra.applock_plug_in.activity.SecurityissueActivity;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.util.PatternEncoder;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.receiver.KeepAliveReceiver;

import java.util.List;

public final class PatternPasswordView extends LinearLayout implements View.OnClickListener {
	private static final String statCategory = "pattern lock";
	private static final String statForgetAction = "forget password";
	/**
	 * Preference file named after this app's package; it holds the encoded pattern under
	 * "password" and the lock flags read and written below.
	 */
	private SharedPreferences prefs;
	Context context;
	/**
	 * True between an accepted first entry and the second entry that must match it.
	 */
	private boolean hasFirstEntry;
	private String firstPattern = "";
	private String passwordStyleChange;
	private String passwordStyleChangeDigital;
	private String appsType;
	private String typeChange;
	private String typeForget;
	private String passwordStylePosition;
	private String appsTypeForgetPass;
	private String modifyFlag;

	private TextView forgetPasswordView;
	LockPatternView patternView;
	private TextView titleView;

	private ImageView appIconView;
	private TextView appLabelView;
	private String pkgName;

	/**
	 * Static, so the count carries over between lock views; once it reaches 5, a correct pattern
	 * is refused too until a reset task zeroes it.
	 */
	public static int failedAttempts = 0;
 
	public PatternPasswordView(Context context, Intent intent) {
		super(context);
		this.context = context;
		this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		this.pkgName = intent.getStringExtra("pkgName");

		LayoutInflater.from(this.context).inflate(R.layout.pattern_pass, this);
		titleView = (TextView) findViewById(R.id.text_password_title);
		forgetPasswordView = (TextView) findViewById(R.id.text_forgetpassword);
		forgetPasswordView.setOnClickListener(this);
		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		LinearLayout llLockView = (LinearLayout) findViewById(R.id.lockpatternview_ll);
		patternView = new LockPatternView(this.context, (byte) 0);
		// Completed patterns return through the forwarder into onPatternEntered.
		patternView.setOnPatternListener(new PatternListenerForwarder(this));
		llLockView.addView(patternView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		appIconView = (ImageView) findViewById(R.id.pattern_app_icon);
		appLabelView = (TextView) findViewById(R.id.pattern_app_text);
		// The <U> tag underlines the label; showFirstInputTitle blanks it again during setup.
		forgetPasswordView.setText(Html.fromHtml("<U>" + getResString(R.string.forget_password) + "</U>"));

 
		Bundle extras = intent.getExtras();
		if (extras != null) {
			passwordStyleChange = intent.getStringExtra("password_stytle_change");
			passwordStyleChangeDigital = intent.getStringExtra("password_stytle_change_digital");
			appsType = intent.getStringExtra("apps_type");
			typeChange = intent.getStringExtra("type_change");
			typeForget = intent.getStringExtra("type_forget");
			passwordStylePosition = intent.getStringExtra("password_stytle_position");
			appsTypeForgetPass = intent.getStringExtra("apps_tpye_forgetpass");
			modifyFlag = intent.getStringExtra("xiugai");
			
			// These checks run in order and do not exclude one another, so the last matching extra
			// sets the title and patternInvisible; a non-null apps_type always ends with the plain
			// input title and patternInvisible true.
			if (modifyFlag != null && modifyFlag.equals("xiugai")) {
				showFirstInputTitle();
				LockPatternActivity.patternInvisible = false;
			}
			if (passwordStyleChangeDigital != null && passwordStyleChangeDigital.equals("password_stytle_change_digital")) {
				showFirstInputTitle();
				LockPatternActivity.patternInvisible = false;
			}
			if (passwordStyleChange != null && passwordStyleChange.equals("password_stytle_change")) {
				showInputTitle();
				LockPatternActivity.patternInvisible = this.prefs.getBoolean("pattern_invisible", false);
			}
			if (typeChange != null && extras.getString("type_change").equals("changepassword")) {
 				showInputTitle();
				LockPatternActivity.patternInvisible = this.prefs.getBoolean("pattern_invisible", false);
			}
			if ((typeForget != null) && extras.getString("type_forget").equals("forgetpassword")) {
 				showFirstInputTitle();
				LockPatternActivity.patternInvisible = false;
			}
			if (appsType != null) {
 				showInputTitle();
				LockPatternActivity.patternInvisible = true;
			}

		} else {
			// Without extras the mode follows the stored pattern: none saved means first-time
			// setup with patternInvisible false, otherwise normal entry with it true.
			if (getPref("password", "").equals("")) {
 				showFirstInputTitle();
				LockPatternActivity.patternInvisible = false;
			} else {
 				showInputTitle();
				LockPatternActivity.patternInvisible = true;
			}
		}
		
		// Shows the target app's icon and label; an unknown package is logged and leaves both
		// views as inflated.
		try {
			PackageManager pm = this.context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			appIconView.setImageDrawable(appInfo.loadIcon(pm));
			appLabelView.setText(appInfo.loadLabel(pm));
		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
	}

	private String getResString(int resid) {
		return getResources().getString(resid);

	}

  /**
   * Also blanks the forgot-password link text while a new pattern is being entered.
   */
  private void showFirstInputTitle() {
	  titleView.setText(getResString(R.string.first_put_password));
 	  forgetPasswordView.setText("");
  }
  private void showInputTitle(){
 	  titleView.setText(getResString(R.string.put_password));
  }

  private void showSecondInputTitle(){
 	  titleView.setText(getResString(R.string.second_put_password));
  }
	private void enablePref(String key) {
		// commit() writes synchronously, so the next read already sees the value.
		prefs.edit().putBoolean(key, true).commit();
	}

	private int getScreenOffTimeoutPosition() {
		return prefs.getInt("screenoff_outtime_position", 0);
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private String getPref(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * On Android O and later the message goes through OverlayManager.showToast, which uses the
	 * context OverlayManager stored when this lock was shown; older versions use a plain Toast.
	 */
	private void showMessage(int resId) {
    	if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ) {
			OverlayManager.showToast(resId );
		}else{
			Toast.makeText(context, getResources().getText(resId), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With pkgName set, the digital-change, lock_app and xiugai handlers are separate ifs, so
	 * every matching one runs, in that order; without pkgName, the stored password decides between
	 * verification and first-time setup.
	 */
	public final void onPatternEntered(List pattern) {
		if (pkgName != null) {
			if (passwordStyleChangeDigital != null&& passwordStyleChangeDigital.equals("password_stytle_change_digital")) {
				if (hasFirstEntry) {
					if (this.firstPattern.equals(PatternEncoder.encode(pattern))) {
						putString("password", PatternEncoder.encode(pattern));
						// passwordStylePosition must hold a decimal number; null or other text
						// makes Integer.valueOf throw NumberFormatException.
						int passwordStylePosition_int = Integer.valueOf(this.passwordStylePosition);
						prefs.edit().putInt("password_stytle_position", passwordStylePosition_int).commit();
						enablePref("boolean_first_run");
						showMessage(R.string.change_success);
					} else {
						// A mismatch drops the first entry, so the user starts again from step
						// one.
						showMessage(R.string.password_not_equal);
						this.firstPattern = "";
						this.hasFirstEntry = false;
						showFirstInputTitle();
					}
				} else {
					// a pattern needs at least four cells
					if (PatternEncoder.encode(pattern).length() / 3 < 4) {
						showMessage(R.string.pass_four);
					} else {
						this.firstPattern = PatternEncoder.encode(pattern);
						this.hasFirstEntry = true;
						showSecondInputTitle();
					}
				}
			}

 			if (appsType != null && appsType.equals("lock_app")) {
 				// The counter is checked first, so after five failures even the right pattern is
 				// refused until the 30-second reset runs.
 				if (failedAttempts < 5 && PatternEncoder.encode(pattern).equals(this.getPref("password", ""))) {
					if (!TextUtils.isEmpty(pkgName)) {
						prefs.edit().putBoolean("screen_off_on" + pkgName, false).commit();
					}

					if (getScreenOffTimeoutPosition() == 1 || getScreenOffTimeoutPosition() == 2) { // record the unlock time for the selected re-lock mode
						this.prefs.edit().putLong(pkgName+ "-appexit_timeintevel", System.currentTimeMillis()).commit();
						this.prefs.edit().putBoolean(pkgName+ "-app_pass", true).commit();
					}
					AppMonitor.getInstance().recordUnlock(pkgName);

					// Unlocking this package turns KeepAliveReceiver back on and clears the
					// all-apps-locked state; the back button in onClick does the reverse.
					if (!TextUtils.isEmpty(pkgName) && pkgName.equals("lanbetra.toolbox.full")) {
						KeepAliveReceiver.broadcastEnabled = true;
						KeepAliveReceiver.setAllAppsLocked(context, false);
					}

					OverlayManager.dismissPatternLock(context);
 					
					PatternPasswordView.failedAttempts = 0;
				} else {
					// Only the display mode changes here; the forwarder still clears the grid
					// after 500 ms.
					patternView.setDisplayMode(PatternStatus.Wrong);
					showMessage(R.string.password_error);
					failedAttempts++;
					// Only the fifth failure schedules a reset; failures 6, 7 and so on schedule
					// none, and the single reset 30000 ms later sets the count back to 0.
					if (failedAttempts == 5) {
						new Handler().postDelayed(
								new ResetAttemptsAfterLockoutTask(this), 30000);
					}
				}
			}

			if (modifyFlag != null && modifyFlag.equals("xiugai")) {
				// The encoded length divided by 3 is the cell count: a 9-character encoding gives
				// 3 and is refused, while 12 gives 4 and is accepted.
				if (PatternEncoder.encode(pattern).length() / 3 < 4) {
					showMessage(R.string.pass_four);
				} else if (!hasFirstEntry) {
					this.firstPattern = PatternEncoder.encode(pattern);
					this.hasFirstEntry = true;
					showMessage(R.string.second_put_password);
					showSecondInputTitle();
				} else {
					if (this.firstPattern.equals(PatternEncoder.encode(pattern))) {
						putString("password", PatternEncoder.encode(pattern));
						enablePref("boolean_first_run");
 						LockPatternActivity.patternInvisible = prefs.getBoolean("pattern_invisible", false);
						showMessage(R.string.change_success);
					} else {
						showMessage(R.string.password_not_equal);
						this.firstPattern = "";
						this.hasFirstEntry = false;
						showFirstInputTitle();
 					}
				}
			}
		} else {
			// With no target package, an existing pattern must be verified before one of the app's
			// own list screens opens.
			if (!getPref("password", "").equals("")) {
 				if (failedAttempts < 5 && PatternEncoder.encode(pattern).equals(this.getPref("password", ""))) {
					CacheManager cm = CacheManager.getInstance(context);
					// CacheManager.hasRecommendedApps() decides which of the two list screens
					// opens.
					if (cm.hasRecommendedApps()) {
						Intent intent = new Intent();
						intent.setClass(context, AppListFragmentActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, AppClassifyFragmentActivity.class);
						context.startActivity(intent);
					}
					PatternPasswordView.failedAttempts = 0;
				} else {
					patternView.setDisplayMode(PatternStatus.Wrong);
					showMessage(R.string.password_error);
					failedAttempts++;
					if (failedAttempts == 5) {
						new Handler().postDelayed(
								new ResetAttemptsAfterDelayTask(this), 30000);
					}
				}
			} else {
				// First-time setup follows the same two steps as xiugai, but a match is saved
				// without a success message.
				if (PatternEncoder.encode(pattern).length() / 3 < 4) {
					showMessage(R.string.pass_four);
				} else if (!hasFirstEntry) {
					this.firstPattern = PatternEncoder.encode(pattern);
					this.hasFirstEntry = true;
					showMessage(R.string.second_put_password);
					showSecondInputTitle();
				} else {
					if (this.firstPattern.equals(PatternEncoder.encode(pattern))) {
						putString("password", PatternEncoder.encode(pattern));
						enablePref("boolean_first_run");
					} else {
						showMessage(R.string.password_not_equal);
						this.firstPattern = "";
						this.hasFirstEntry = false;
						showFirstInputTitle();
					}
				}
			}

		}

	}

	@Override
	 public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_iv :
			// Back acts only when appsType is null or "lock_app"; any other type ignores the tap.
			if (appsType != null && !appsType.equals("lock_app")) {
				break;
			}

			final CacheManager cm = CacheManager.getInstance(context.getApplicationContext());
			// The toolbox package counts as locked if CacheManager lists it or its "_locked"
			// preference is set; then KeepAliveReceiver is turned off and all apps are marked
			// locked.
			boolean appLocked = cm.isLockedPackage("lanbetra.toolbox.full");
			if (!appLocked){
				appLocked = prefs.getBoolean("lanbetra.toolbox.full" + "_locked", false);
			}
			if (appLocked) {
				KeepAliveReceiver.broadcastEnabled = false;
				KeepAliveReceiver.setAllAppsLocked(context, true);
			}

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Kills the locked app's background processes and starts the home screen;
			// HideOverlayTask removes the overlay 1000 ms later.
			am.killBackgroundProcesses(pkgName);
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(home);
			final Handler handler = new Handler();
 			handler.postDelayed(new HideOverlayTask(this), 1000);
			break;
			case R.id.text_forgetpassword:
				BaseTrack.get(this.getContext()).trackEvent(statCategory, statForgetAction);
				if (TextUtils.isEmpty(prefs.getString("quesion_ans", ""))) {
					// no security question set yet
					Intent setQuestionIntent = new Intent();
					setQuestionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					setQuestionIntent.putExtra("from", 11);
					setQuestionIntent.setClass(context, SecurityissueActivity.class);

					
					context.startActivity(setQuestionIntent);
					OverlayManager.dismissPatternLock(context);

				} else {
					Intent intent = new Intent();
					// When an app is being unlocked, its package and apps_type are passed on to
					// the question screen.
					if (appsType != null) {
						intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
						intent.putExtra("pkgName", pkgName);
						intent.putExtra("apps_type", appsType);
					}
					intent.putExtra("question_password", "question_password");
					intent.putExtra("question_password_from_window", true);
					intent.setClass(context, QuestionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					AppMonitor.getInstance().setLastUnlockedPkg("");
					OverlayManager.dismissPatternLock(context);
				}
				break;
			default:
				break;
		}
	}

 }
