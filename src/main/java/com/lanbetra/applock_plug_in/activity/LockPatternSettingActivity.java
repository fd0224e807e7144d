/*
 * Hosts a pattern-lock screen that either checks a drawn pattern against the stored password or
 * sets a new one. Which of these it does depends on the string extras in the launching intent.
 * onCreate reads those extras into mode fields, sets the prompt and the static patternInvisible
 * flag, and adds a LockPatternView whose listener passes each finished pattern to handlePattern.
 * handlePattern compares PatternEncoder output with the "password" preference and tracks a
 * two-draw setup through hasFirstPattern and firstPassword, then opens another activity or
 * finishes. In digital style change mode, the bottom buttons in onClick advance leftState and
 * rightState, and the password is written only after the second draw matched.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.util.PatternEncoder;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.receiver.KeepAliveReceiver;
import com.lanbetra.applock_plug_in.view.LockPatternView;
import com.lanbetra.applock_plug_in.view.PatternStatus;

import java.util.List;

/**
 * The mode is held in instance fields that onCreate fills once, so the meaning of a drawn pattern
 * depends on the launching intent; only the failure counter is static.
 */
public class LockPatternSettingActivity extends BaseTitlebarActivity implements
		View.OnClickListener {
	LockPatternView lockPatternView;
	private TextView leftButton, rightButton;
	private TextView titleText;
	/**
	 * Raw list from the matching second draw in digital style change mode; the right button
	 * encodes it into the password preference, so it must be set before rightState becomes RESET.
	 */
	private List firstPattern;
	String pkgName;
	/**
	 * Encoded first draw of a two-draw setup; it is cleared to empty whenever a mismatch restarts
	 * the setup.
	 */
	String firstPassword = "";
	/**
	 * In digital style change mode these move from INITIAL through RESET and CONFIRM and decide
	 * what each bottom button does.
	 */
	private int leftState = LockState.INITIAL;
	private int rightState = LockState.INITIAL;
	boolean hasFirstPattern;
	String appsType;
	String typeChange;
	String typeForget;
	String passwordStyleChange;
	String passwordStyleChangeDigital;
	String passwordStylePosition;
	/**
	 * Static, so the value picked by the most recent onCreate outlives this instance; each mode
	 * block in onCreate overwrites it.
	 */
	public static boolean patternInvisible = true;
	String appsTypeForgetPass;
	String modifyFlag;
	/**
	 * Opened in onCreate on a file named after this app's package; every preference helper below
	 * depends on it, so none of them may run before that.
	 */
	SharedPreferences prefs;
	/**
	 * statKey and statValue form the BaseTrack event sent once a digital style change is saved.
	 */
	private final String statKey = "lock mode";
	private final String statValue = "pattern lock";
	ImageView appIcon;
	TextView appText;

	private String getStringRes(int id) {
		return this.getResources().getString(id);
	}

	private void showPatternSettingTip() {
		titleText.setText(getStringRes(R.string.pattern_setting_tip));
	}

	private void savePref(String key, String value) {
		// commit() writes synchronously, so the value is stored before the caller opens another
		// activity or finishes.
		prefs.edit().putString(key, value).commit();
	}

	private String getPref(String key, String defValue) {
		return prefs.getString(key, defValue);

	}

	private void showPutPasswordTip() {
		titleText.setText(getStringRes(R.string.put_password));
	}

	private void showToast(int resId) {
		Toast.makeText(this, this.getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	private void saveFlagTrue(String flag) {
		prefs.edit().putBoolean(flag, true).commit();
	}

	private void showSecondPutTip() {
		titleText.setText(getStringRes(R.string.second_put_password));
	}

	/**
	 * Opens the home screen only in lock_app mode; with no appsType it just finishes, and with any
	 * other appsType it does nothing, so the activity stays open.
	 */
	private void goHomeAndFinish() {
		if (this.appsType != null) {
			if (this.appsType.equals("lock_app")) {
				CacheManager cacheManager = CacheManager
						.getInstance(getApplicationContext());
				// The fixed package counts as locked if either CacheManager reports it or the
				// "<package>_locked" preference is true.
				boolean isLocked = cacheManager
						.isLockedPackage("lanbetra.toolbox.full");
				if (!isLocked) {
					isLocked = prefs.getBoolean("lanbetra.toolbox.full"
							+ "_locked", false);
				}
				if (isLocked) {
					Log.i("ToMainLaunch", "ToMainLaunch");
					// Disables the KeepAliveReceiver broadcast and marks all apps locked; the
					// lock_app success path in handlePattern reverses both when that same package
					// is unlocked.
					KeepAliveReceiver.broadcastEnabled = false;
					KeepAliveReceiver.setAllAppsLocked(this, true);
				}
				ActivityManager homeActivityManager = (ActivityManager) this
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Kills the background process of the app this screen was guarding, then starts
				// the home screen with NO_HISTORY before finishing.
				homeActivityManager.killBackgroundProcesses(pkgName);
				Intent intentHome = new Intent(Intent.ACTION_MAIN);
				intentHome.addCategory(Intent.CATEGORY_HOME);
				intentHome
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				this.startActivity(intentHome);
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	/**
	 * Only when the stored screen-off position is 1 or 2, stores the exit time and a pass flag
	 * under keys prefixed by the package, e.g. "com.example-app_pass".
	 */
	private void recordAppExit() {
		if (this.getScreenOffPosition() == 1
				|| this.getScreenOffPosition() == 2) {
			prefs.edit()
					.putLong(pkgName + "-appexit_timeintevel",
							System.currentTimeMillis()).commit();
			prefs.edit().putBoolean(pkgName + "-app_pass", true).commit();
		}
	}

	private int getScreenOffPosition() {
		return prefs.getInt("screenoff_outtime_position", 0);
	}

	/**
	 * The mode blocks are plain ifs checked in this order, not else-ifs, so every block whose
	 * extra is set runs on the same pattern; with no extras at all it falls to first-run setup or
	 * plain verification.
	 */
	public final void handlePattern(List pattern) {
		if (getIntent().getExtras() != null) {
			String pkgNamePre = getIntent().getStringExtra("pkgName");
			if (this.passwordStyleChangeDigital != null
					&& this.passwordStyleChangeDigital
							.equals("password_stytle_change_digital")) {
				if (!hasFirstPattern) {
					// Rejects short patterns: an encoded length of 11 gives 11/3 = 3, which is
					// below 4, so the string must be at least 12 characters long.
					if (PatternEncoder.encode(pattern).length() / 3 < 4) {
						showToast(R.string.pass_four);
					} else {
						firstPassword = PatternEncoder.encode(pattern);
						hasFirstPattern = true;
						// Input stays disabled until the right button moves rightState to CONFIRM
						// and re-enables it.
						leftState = LockState.RESET;
						lockPatternView.inputEnabled = false;

					}
				} else {
					// A mismatch here only shows a toast and keeps the first draw, unlike the
					// other setup modes, which restart the setup.
					if (firstPassword.equals(PatternEncoder.encode(pattern))) {
						lockPatternView.inputEnabled = false;
						firstPattern = pattern;
						rightState = LockState.RESET;
					} else {
						showToast(R.string.password_not_equal);
					}
				}
			}
			if (this.passwordStyleChange != null
					&& this.passwordStyleChange.equals("password_stytle_change")) {
				// When the pattern matches, MainActivity is opened with the style-change markers
				// and the position extra; a wrong pattern marks the view as Wrong and leaves the
				// activity open.
				if (PatternEncoder.encode(pattern).equals(
						this.getPref("password", ""))) {
					Intent intent = new Intent();
					intent.putExtra("password_stytle_change_pattern",
							"password_stytle_change_pattern");
					intent.putExtra("password_stytle_position",
							this.passwordStylePosition);
					intent.setClass(LockPatternSettingActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					lockPatternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
				}
			}
			if (this.typeForget != null && this.typeForget.equals("forgetpassword")) {
				// Forgot-password setup: the first draw is checked for length, and the second must
				// equal it before the password is replaced.
				if (!hasFirstPattern) {
					if (PatternEncoder.encode(pattern).length() / 3 < 4) {
						showToast(R.string.pass_four);
					} else {
						firstPassword = PatternEncoder.encode(pattern);
						hasFirstPattern = true;
						showSecondPutTip();
					}
				} else {
					if (firstPassword.equals(PatternEncoder.encode(pattern))) {
						savePref("password", PatternEncoder.encode(pattern));
						saveFlagTrue("boolean_first_run");
						showToast(R.string.change_success);
						// When launched from the lock flow, it only records the exit; otherwise it
						// opens the app list or the classify screen, depending on whether
						// recommended apps exist.
						if (this.appsTypeForgetPass != null) {
							recordAppExit();
						} else {
							final CacheManager cacheManager = CacheManager
									.getInstance(this);
							if (cacheManager.hasRecommendedApps()) {
								Intent intent = new Intent();
								intent.setClass(this,
										AppListFragmentActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(this,
										AppClassifyFragmentActivity.class);
								startActivity(intent);

							}
						}
						finish();
					} else {
						showToast(R.string.password_not_equal);
						// Clearing both fields makes the next draw count as a new first pattern.
						firstPassword = "";
						hasFirstPattern = false;
						showPatternSettingTip();
					}
				}
			}

			if (this.appsType != null && this.appsType.equals("lock_app")) {
				// Once errorCount reaches 5, every draw is rejected, even a correct one, because
				// this test fails before the pattern is compared.
				if (errorCount < 5 && PatternEncoder.encode(pattern).equals(
						this.getPref("password", ""))) {

					// pkgNamePre is read from the same "pkgName" extra as pkgName; an empty or
					// missing value skips clearing the screen-off flag.
					if (!TextUtils.isEmpty(pkgNamePre)) {
						prefs.edit()
								.putBoolean("screen_off_on" + pkgNamePre, false)
								.commit();
					}
					recordAppExit();

					// 传递新打开的包名
					AppMonitor.getInstance().recordUnlock(pkgName);
					// Unlocking the fixed package undoes what goHomeAndFinish set when it was
					// locked.
					if (pkgName.equals("lanbetra.toolbox.full")) {
						KeepAliveReceiver.broadcastEnabled = true;
						KeepAliveReceiver.setAllAppsLocked(this, false);
					}
					finish();
					// Reset after finish(); the counter is static, so this also clears failures
					// counted by other instances.
					errorCount = 0;
				} else {
					lockPatternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
					errorCount++;
					// The delayed task is posted only when the count equals exactly 5, 30000 ms
					// (30 s) later; more failures keep increasing the count without posting again.
					if (errorCount == 5) {
						Handler handler = new Handler();
						handler.postDelayed(
								new LockPatternSettingAttemptResetRunnable(this),
								30000);
					}
				}
			}

			if (modifyFlag != null && modifyFlag.equals("xiugai")) {
				// Here the length check comes before both draws, so a short second draw is
				// rejected without clearing the first.
				if (PatternEncoder.encode(pattern).length() / 3 < 4) {
					showToast(R.string.pass_four);

				} else {
					if (!hasFirstPattern) {
						firstPassword = PatternEncoder.encode(pattern);
						hasFirstPattern = true;
						showToast(R.string.second_put_password);
						showSecondPutTip();
					} else {
						if (firstPassword.equals(PatternEncoder.encode(pattern))) {
							savePref("password", PatternEncoder.encode(pattern));
							saveFlagTrue("boolean_first_run");
							showToast(R.string.change_success);
							finish();
						} else {
							showToast(R.string.password_not_equal);
							firstPassword = "";
							hasFirstPattern = false;
							showPatternSettingTip();
						}
					}
				}
			}
			if (this.typeChange != null
					&& this.typeChange.equals("changepassword")) {
				if (PatternEncoder.encode(pattern).equals(
						this.getPref("password", ""))) {
					// With stored position 0 it opens MainActivity; otherwise it relaunches this
					// activity with the "xiugai" extra, which enters the two-draw modify mode
					// above.
					if (prefs.getInt("password_stytle_position", 0) == 0) {
						startActivity(new Intent(this, MainActivity.class));

					} else {
						Intent intent = new Intent();
						intent.putExtra("xiugai", "xiugai");
						intent.setClass(LockPatternSettingActivity.this,
								LockPatternSettingActivity.class);
						startActivity(intent);
					}
					finish();
				} else {
					lockPatternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
				}
			}
		} else {
			// An empty stored password means setup has never finished, so the else branch runs
			// first-run setup instead of verification.
			if (!getPref("password", "").equals("")) {
				// Same lock-out rule as lock_app mode, sharing the same static counter.
				if (errorCount < 5 && PatternEncoder.encode(pattern).equals(
						this.getPref("password", ""))) {
					CacheManager cacheManager = CacheManager
							.getInstance(this);
					if (cacheManager.hasRecommendedApps()) {
						Intent intent = new Intent();
						intent.setClass(this, AppListFragmentActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(this, AppClassifyFragmentActivity.class);
						startActivity(intent);

					}
					finish();
					errorCount = 0;
				} else {
					lockPatternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
					errorCount++;
					if (errorCount == 5) {
						Handler handler = new Handler();
						handler.postDelayed(new ResetLockPatternCounterTask(
								this), 30000);
					}
				}
			} else {
				if (PatternEncoder.encode(pattern).length() / 3 < 4) {
					showToast(R.string.pass_four);

				} else {
					if (!hasFirstPattern) {
						firstPassword = PatternEncoder.encode(pattern);
						hasFirstPattern = true;
						Toast.makeText(
								this,
								this.getResources().getString(
										R.string.second_put_password),
								Toast.LENGTH_SHORT).show();
						showSecondPutTip();
					} else {
						if (firstPassword.equals(PatternEncoder.encode(pattern))) {
							savePref("password", PatternEncoder.encode(pattern));
							saveFlagTrue("boolean_first_run");
							// Picks the next screen by the same recommended-apps test as the
							// forgot-password path.
							startActivity(new Intent(this, CacheManager.getInstance(this).hasRecommendedApps()
									? AppListFragmentActivity.class : AppClassifyFragmentActivity.class));
							finish();
						} else {
							Toast.makeText(
									this,
									this.getResources().getString(
											R.string.password_not_equal),
									Toast.LENGTH_SHORT).show();
							firstPassword = "";
							hasFirstPattern = false;
							showPatternSettingTip();
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Locks the orientation to whichever shape the display has at launch, e.g. 1920x1080 gives
		// landscape.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		if (width > height) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_pattern_pass_setting);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		leftButton = (TextView) findViewById(R.id.tv_bottom_left);
		rightButton = (TextView) findViewById(R.id.tv_bottom_right);
		titleText = (TextView) findViewById(R.id.text_password_title);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// titlebar parts
		findViewById(R.id.titlebar_back_ll).setOnClickListener(this);
		findViewById(R.id.titlebar_action_ll).setVisibility(View.GONE);
		setTitleText(getString(R.string.app_name));

		// May be null; the icon lookup at the end of onCreate then fails or finds nothing and the
		// layout defaults stay.
		pkgName = getIntent().getStringExtra("pkgName");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			this.passwordStyleChange = getIntent().getStringExtra(
					"password_stytle_change");
			this.passwordStyleChangeDigital = getIntent().getStringExtra(
					"password_stytle_change_digital");
			this.appsType = getIntent().getStringExtra("apps_type");
			this.typeChange = getIntent().getStringExtra("type_change");
			this.typeForget = getIntent().getStringExtra("type_forget");
			this.passwordStylePosition = getIntent().getStringExtra(
					"password_stytle_position");
			this.appsTypeForgetPass = getIntent().getStringExtra(
					"apps_tpye_forgetpass");
			this.modifyFlag = getIntent().getStringExtra("xiugai");

			// The mode blocks run in order and each overwrites patternInvisible, so with several
			// extras set the last matching block wins; appsType, checked last, hides the pattern.
			if (modifyFlag != null && modifyFlag.equals("xiugai")) {
				showPatternSettingTip();
				patternInvisible = false;
			}
			if (this.passwordStyleChangeDigital != null
					&& this.passwordStyleChangeDigital
							.equals("password_stytle_change_digital")) {
				showPatternSettingTip();
				patternInvisible = false;
			}
			if (this.passwordStyleChange != null
					&& this.passwordStyleChange.equals("password_stytle_change")) {
				showPutPasswordTip();
				// Verification modes take the user's saved visibility setting, default false,
				// while setup modes always show the pattern.
				patternInvisible = prefs.getBoolean("pattern_invisible", false);
				Log.i("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02bd", "====");
			}
			if (this.typeChange != null
					&& bundle.getString("type_change").equals("changepassword")) {
				showPutPasswordTip();
				patternInvisible = prefs.getBoolean("pattern_invisible", false);
			}
			if (this.typeForget != null
					&& bundle.getString("type_forget").equals("forgetpassword")) {
				showPatternSettingTip();
				patternInvisible = false;
			}
			if (this.appsType != null) {
				showPutPasswordTip();
				patternInvisible = true;
			}
		} else {
			// With no extras, the choice between verify and setup follows the same empty-password
			// test as handlePattern.
			if (!getPref("password", "").equals("")) {
				showPutPasswordTip();
				patternInvisible = true;
			} else {
				showPatternSettingTip();
				patternInvisible = false;
			}
		}
		LinearLayout parent = (LinearLayout) findViewById(R.id.lockpatternview_ll);
		lockPatternView = new LockPatternView(this);
		// The listener receives this activity, and drawn patterns reach handlePattern through it.
		lockPatternView.setOnPatternListener(new LockPatternSettingListener(
				this));
		parent.addView(lockPatternView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		appIcon = (ImageView) findViewById(R.id.pattern_app_icon);
		appText = (TextView) findViewById(R.id.pattern_app_text);
		PackageManager pm = this.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			appIcon.setImageDrawable(applicationInfo.loadIcon(pm));
			appText.setText(applicationInfo.loadLabel(pm));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Static, so failed attempts persist across instances until a success or the delayed task
	 * changes them.
	 */
	public static int errorCount = 0;

	@Override
	public void onBackPressed() {

		// Back follows the same path as the title-bar back button.
		goHomeAndFinish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_bottom_left:

			// After a first draw has been confirmed, the left button restarts the setup: it clears
			// both states and hasFirstPattern and redraws after 500 ms; otherwise it closes the
			// screen.
			if (rightState == LockState.RESET
					|| rightState == LockState.CONFIRM) {
				Handler handler = new Handler();
				handler.postDelayed(new LockPatternRedrawTask(this), 500);
				leftButton.setText(R.string.cancel);
				rightButton.setText(R.string.next);
				lockPatternView.inputEnabled = true;
				leftState = LockState.INITIAL;
				rightState = LockState.INITIAL;
				hasFirstPattern = false;
				showPatternSettingTip();
			} else {
				finish();
			}
			break;
		case R.id.titlebar_back_ll:
			goHomeAndFinish();
			break;
		case R.id.tv_bottom_right:
			// RESET on the right means the second draw matched; passwordStylePosition must hold a
			// decimal integer, or Integer.valueOf throws.
			if (rightState == LockState.RESET) {
				savePref("password", PatternEncoder.encode(firstPattern));
				int pos = Integer.valueOf(passwordStylePosition);
				prefs.edit().putInt("password_stytle_position", pos).commit();
				saveFlagTrue("boolean_first_run");
				showToast(R.string.change_success);
				BaseTrack.get(getApplicationContext()).trackEvent(
						statKey, statValue);
				finish();
			} else if (rightState != LockState.CONFIRM
					&& leftState == LockState.RESET) {
				Handler handler = new Handler();
				handler.postDelayed(new LockPatternRefreshTask(this), 500);
				leftButton.setText(R.string.reset);
				rightButton.setText(R.string.confirm);
				lockPatternView.inputEnabled = true;
				showSecondPutTip();
				rightState = LockState.CONFIRM;
			}
			break;
		}

	}
}
