/*
 * Shows a pattern-entry screen whose behaviour is chosen by string extras on the launching intent:
 * setting a first pattern, confirming or resetting it, verifying it before a change, or unlocking
 * a guarded app. onCreate reads those extras into mode fields, then sets the prompt and whether
 * the pattern is hidden. It also attaches a LockPatternView whose listener wrapper leads to
 * onPatternComplete. onPatternComplete compares the encoded pattern with the "password" entry in
 * SharedPreferences, keeps two-step entry state in firstPattern and patternEntered, and opens the
 * next screen or finishes. A static failure counter shared by every instance gates unlock
 * attempts, and onResume returns to Splash whenever PermissionUtil reports no permission.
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
import android.view.ViewGroup;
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
import com.lanbetra.applock_plug_in.util.PatternEncoder;
import com.lanbetra.applock_plug_in.util.PermissionUtil;
import com.lanbetra.applock_plug_in.view.LockPatternView;
import com.lanbetra.applock_plug_in.view.PatternStatus;

import java.util.ArrayList;
import java.util.List;

public class LockPatternActivity extends BaseTitlebarActivity implements View.OnClickListener {

	private TextView titleText;
	/**
	 * Encoded first pattern of a two-step entry; it is compared with the second entry and reset to
	 * empty on a mismatch so the user starts over.
	 */
	String firstPattern = "";
	private TextView forgetButton;
	/**
	 * True after the first valid pattern of a two-step entry, so the next completion is treated as
	 * the confirmation.
	 */
	boolean patternEntered;
	/**
	 * Read in onCreate from the isHasPermission extra, defaulting to true when the extra is
	 * missing; false sends onPatternComplete into its no-extras branch.
	 */
	private boolean hasPermission;
	/**
	 * Preferences file named after the app package, opened in onCreate before any getPref or
	 * savePref call; every helper here dereferences it.
	 */
	SharedPreferences prefs;
	LockPatternView patternView;
	/**
	 * Static, so whatever value the most recently created instance's mode set is what every
	 * instance and other class sees.
	 */
	public static boolean patternInvisible = true;
	/**
	 * Static counter shared by every instance and kept after finish; while it is 5 or more, even a
	 * matching pattern is refused.
	 */
	public static int failedAttempts = 0;
	/**
	 * Package of the app being guarded, from the pkgName extra; used in preference keys, for the
	 * icon and label, and to kill its process on back.
	 */
	String pkgName;
	ImageView appIcon;
	TextView appText;

	String passwordStyleChange;// 判断应用是否为密码修改
	String appsType;// 判断应用状态是否为锁屏打开
	String changeType;// 判断点击密码方式
	String forgetType;//判断忘记密码
	String forgetPassAppsType;//判断点击忘记密码进入应用列表
	String passwordStyleChangeDigital;//判断是否为设置密码时第一次进入
	String passwordStylePosition;//判断应用选中的密码是数字还是图案
	String modifyType;//判断点击重置密码

	com.afollestad.materialdialogs.MaterialDialog dialog;

	/**
	 * Category and default label passed to the BaseTrack event calls.
	 */
	private final String eventCategory;
	private final String eventLabel;

	public LockPatternActivity() {
		eventCategory = "lock mode";
		eventLabel = "pattern lock";
	}

	private String getResString(int resId) {
		return this.getResources().getString(resId);
	}

	/**
	 * 图案密码第一次设置提示语
	 */
	private void showFirstPasswordPrompt() {
		titleText.setText(getResString(R.string.first_put_password));
		forgetButton.setText("");
	}

	/**
	 * commit writes synchronously, so the value is stored before the activity finishes or starts
	 * the next screen.
	 */
	private void savePref(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private String getPref(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	private void showPutPasswordPrompt() {
		titleText.setText(getResString(R.string.put_password));
	}

	private void showToast(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	private void markFirstRunDone(String key) {
		prefs.edit().putBoolean(key, true).commit();
	}

	/**
	 * 图案密码第二次设置提示语
	 */
	private void showSecondPasswordPrompt() {
		titleText.setText(getResString(R.string.second_put_password));
	}

	/**
	 * For lock_app, the toolbox package counts as locked if the cache says so or its "_locked"
	 * pref is true. In that case broadcasts are disabled and setAllAppsLocked is called with true.
	 * The guarded app's background process is then killed and the user is sent to the home screen
	 * instead of back into it. With no appsType this just finishes; any other appsType value
	 * leaves the screen open.
	 */
	private void goBack() {
		if (appsType != null) {// 判断应用状态是否为锁屏打开
			if (appsType.equals("lock_app")) {
				boolean hasLocked = CacheManager.getInstance(getApplicationContext()).isLockedPackage("lanbetra.toolbox.full");
				if (!hasLocked) {
					hasLocked = prefs.getBoolean("lanbetra.toolbox.full" + "_locked", false);
				}
				if (hasLocked){
					Log.i("ToMainLaunch", "ToMainLaunch");
					KeepAliveReceiver.broadcastEnabled = false;
					KeepAliveReceiver.setAllAppsLocked(this, true);
				}
				((ActivityManager) getSystemService(ACTIVITY_SERVICE))
						.killBackgroundProcesses(pkgName);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 记录解锁时间
	 */
	private void recordUnlock() {
		// Only screen-off options 1 and 2 store the unlock time and the per-package pass flag;
		// with the default 0 nothing is written and those keys keep their old values.
		if (getScreenOffPosition() == 1 || getScreenOffPosition() == 2) {
			// 对打开锁屏的APP如果退出则进行超时设置
			prefs.edit().putLong(pkgName + "-appexit_timeintevel", System.currentTimeMillis()).commit();
			// 标记后台不锁屏
			prefs.edit().putBoolean(pkgName + "-app_pass", true).commit();
		}
	}

	/**
	 * 锁屏超时设置选项
	 */
	private int getScreenOffPosition() {
		// Defaults to 0 when the option was never saved.
		return prefs.getInt("screenoff_outtime_position", 0);
	}

	/**
	 * The mode blocks below are separate if statements, not else-if, so an intent carrying several
	 * mode extras runs each matching block in turn; the outer else handles launches with no extras
	 * or without permission.
	 */
	public final void onPatternComplete(List collapsedPattern) {
		Bundle extras = getIntent().getExtras();
		if(extras != null && hasPermission){
			// This local shadows the pkgName field: the screen_off_on key below uses it, while the
			// AppMonitor call and toolbox check use this.pkgName, read in onCreate from the same
			// extra.
			String pkgName = getIntent().getStringExtra("pkgName");
			if(passwordStyleChangeDigital != null && passwordStyleChangeDigital.equals("password_stytle_change_digital")){
				if (!patternEntered) {
					// Minimum length uses integer division of the encoded length by 3: an
					// 11-character encoding gives 3 and is rejected, 12 gives 4 and is accepted.
					if (PatternEncoder.encode(collapsedPattern).length() / 3 < 4) {
						showToast(R.string.pass_four);
					}else{
						firstPattern = PatternEncoder.encode(collapsedPattern);
						patternEntered = true;
						showSecondPasswordPrompt();
					}
				}else{
					// The second entry must match the first exactly; on success the pattern
					// becomes the stored password and the chosen style position is saved.
					if(firstPattern.equals(PatternEncoder.encode(collapsedPattern))){
						savePref("password",PatternEncoder.encode(collapsedPattern));
						// Integer.valueOf throws NumberFormatException if the
						// password_stytle_position extra is missing or not a number.
						int position = Integer.valueOf(passwordStylePosition);
						prefs.edit().putInt("password_stytle_position", position).commit();
						markFirstRunDone("boolean_first_run");
						showToast(R.string.change_success);
						BaseTrack.get(getApplicationContext()).trackEvent(eventCategory, eventLabel);
						finish();
					}else{
						showToast(R.string.password_not_equal);
						patternEntered = false;
						firstPattern = "";
						showFirstPasswordPrompt();
					}
				}
			}
			if (passwordStyleChange != null && passwordStyleChange.equals("password_stytle_change")) {
				// Verification only: a match forwards to MainActivity with the style position so
				// the change continues there, and the stored password is left as it is.
				if (PatternEncoder.encode(collapsedPattern).equals(
						getPref("password", ""))) {
					Intent intent = new Intent();
					intent.putExtra("password_stytle_change_pattern", "password_stytle_change_pattern");
					intent.putExtra("password_stytle_position", passwordStylePosition);
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					patternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
				}
			}
			if(forgetType != null && forgetType.equals("forgetpassword")){
				if (!patternEntered) {
					if (PatternEncoder.encode(collapsedPattern).length() / 3 < 4) {
						showToast(R.string.pass_four);

					} else {
						firstPattern = PatternEncoder.encode(collapsedPattern);
						patternEntered = true;
						showSecondPasswordPrompt();
					}

				} else {
					if (firstPattern.equals(PatternEncoder.encode(collapsedPattern))) {
						savePref("password", PatternEncoder.encode(collapsedPattern));
						markFirstRunDone("boolean_first_run");
						// Reloads the hidden-pattern flag from preferences, since this mode set it
						// to false in onCreate.
						patternInvisible = prefs.getBoolean("pattern_invisible",false);
						showToast(R.string.change_success);
						// Coming from the forget flow of a locked app, the unlock is recorded and
						// the screen just finishes; otherwise the app list is opened, chosen by
						// whether recommended apps exist.
						if(forgetPassAppsType != null){
							recordUnlock();
						}else{
							if (CacheManager.getInstance(this).hasRecommendedApps()) {
								Intent intent = new Intent();
								intent.setClass(this, AppListFragmentActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(this, AppClassifyFragmentActivity.class);
								startActivity(intent);
							}
						}
						finish();
					} else {
						showToast(R.string.password_not_equal);
						patternEntered = false;
						firstPattern = "";
						showFirstPasswordPrompt();
					}
				}
			}
			if (appsType != null) {// 为设置锁屏
				Log.i("apps_type", appsType+"==");
				// 对打开锁屏做处理
				if (appsType.equals("lock_app")) {
					// The counter test comes first, so after five failures the comparison is
					// skipped and every attempt lands in the wrong branch.
					if (failedAttempts < 5 && PatternEncoder.encode(collapsedPattern).equals(
							getPref("password", ""))) {
						if(!TextUtils.isEmpty(pkgName))
							prefs.edit().putBoolean("screen_off_on" + pkgName, false).commit();
						recordUnlock();
						AppMonitor.getInstance().recordUnlock(this.pkgName);
						// Unlocking the toolbox package itself re-enables KeepAliveReceiver
						// broadcasts and calls setAllAppsLocked with false, the reverse of goBack.
						if(this.pkgName.equals("lanbetra.toolbox.full")){
							KeepAliveReceiver.broadcastEnabled = true;
							KeepAliveReceiver.setAllAppsLocked(this,false);
						}
						finish();
						failedAttempts = 0;
					} else {
						patternView.setDisplayMode(PatternStatus.Wrong);
						showToast(R.string.password_error);
						// Pre-increment means the delayed runnable is posted only when the counter
						// reaches exactly 5, e.g. on the fifth miss; the sixth and later misses
						// post nothing more.
						if(++failedAttempts == 5){
							Handler handler = new Handler();
							handler.postDelayed(new LockPatternAttemptClearRunnable(this), 30000);
						}
					}
				}
			}
			// Reset flow opened from the changepassword branch below; here the length check
			// applies to both entries, unlike the forget and style-change modes.
			if(modifyType != null && modifyType.equals("xiugai")){
				if (PatternEncoder.encode(collapsedPattern).length() / 3 < 4) {
					showToast(R.string.pass_four);
				}else{
					if(!patternEntered){
						firstPattern = PatternEncoder.encode(collapsedPattern);
						patternEntered = true;
						// The second-entry prompt is shown both as a toast and in the title.
						showToast(R.string.second_put_password);
						showSecondPasswordPrompt();
					}else if(firstPattern.equals(PatternEncoder.encode(collapsedPattern))){
						savePref("password",PatternEncoder.encode(collapsedPattern));
						markFirstRunDone("boolean_first_run");
						showToast(R.string.change_success);
						patternInvisible = prefs.getBoolean("pattern_invisible",false);
						finish();
					}else{
						showToast(R.string.password_not_equal);
						patternEntered = false;
						firstPattern = "";
						showFirstPasswordPrompt();
					}
				}
			}
			if (changeType != null && changeType.equals("changepassword")) {
				if (PatternEncoder.encode(collapsedPattern).equals(
						getPref("password", ""))) {
					// Style position 0 goes to MainActivity; any other value relaunches this
					// activity with the xiugai extra so the user draws a new pattern.
					if(prefs.getInt("password_stytle_position",0) == 0){
						startActivity(new Intent(this,MainActivity.class));
					}else{
						Intent intent = new Intent();
						intent.putExtra("xiugai", "xiugai");
						intent.setClass(this, LockPatternActivity.class);
						startActivity(intent);
					}
					finish();
				} else {
					patternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
				}
			}
		}else{ // 0.设置密码 1.解锁暗锁
			
			// No extras or no permission: an empty stored password means first setup, otherwise
			// the drawn pattern is checked against it.
			if (!getPref("password", "").equals("")) {
				if (failedAttempts < 5 && PatternEncoder.encode(collapsedPattern).equals(
						getPref("password", ""))) {
					// Without permission, every locked app in the recommended and pinned lists
					// gets its lockTime set to now and is written back through appDao.
					if(!hasPermission){
						ArrayList<AppInfo> applist=
								CacheManager.getInstance(getApplicationContext())
								.getRecommendedApps();
						for (AppInfo app:applist){
							if (app.isLocked()){
								app.lockTime=System.currentTimeMillis();
								CacheManager.getInstance(getApplicationContext())
										.appDao.update(app);
							}
						}
						
						applist=
								CacheManager.getInstance(getApplicationContext())
										.getPinnedApps();
						for (AppInfo app:applist){
							if (app.isLocked()){
								app.lockTime=System.currentTimeMillis();
								CacheManager.getInstance(getApplicationContext())
										.appDao.update(app);
							}
						}
					}


					if (CacheManager.getInstance(this).hasRecommendedApps()) {
						Intent intent = new Intent();
						intent.setClass(this, AppListFragmentActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(this, AppClassifyFragmentActivity.class);
						startActivity(intent);
					}
					finish();
					
					
					failedAttempts = 0;
				} else {
					patternView.setDisplayMode(PatternStatus.Wrong);
					showToast(R.string.password_error);
					if(++failedAttempts == 5){
						Handler handler = new Handler();
						// Same five-failure rule as the lock_app branch, but a different runnable
						// class is posted.
						handler.postDelayed(new LockPatternActivityResetRunnable(this), 30000);
					}
				}
			}else{
				// 首次进入
				if (PatternEncoder.encode(collapsedPattern).length() / 3 < 4) {
					showToast(R.string.pass_four);
				}else{
					if (!patternEntered) {
						
						firstPattern = PatternEncoder.encode(collapsedPattern);
						patternEntered = true;
						Toast.makeText(
								this,
								getResources().getString(
										R.string.second_put_password),
								Toast.LENGTH_SHORT).show();
						showSecondPasswordPrompt();
						
					} else {
						if (firstPattern.equals(PatternEncoder
								.encode(collapsedPattern))) {
							savePref("password",
									PatternEncoder.encode(collapsedPattern));
							markFirstRunDone("boolean_first_run");
							// The target screen depends on whether CacheManager reports
							// recommended apps.
							startActivity(new Intent(this, CacheManager.getInstance(this).hasRecommendedApps()
									? AppListFragmentActivity.class : AppClassifyFragmentActivity.class));
							finish();
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.password_not_equal),
									Toast.LENGTH_SHORT).show();
							patternEntered = false;
							firstPattern = "";
							showFirstPasswordPrompt();
						}
					}
				}
			}
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning 1000 closes this screen too; the question screen is started with
		// request code 0, and requestCode is not checked.
		if (resultCode == 1000) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so leaving by back only happens through goBack.
		goBack();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_back_ll:
			goBack();
			break;
		case R.id.text_forgetpassword:		
			// With no saved security answer the user gets a reset dialog; otherwise the question
			// screen is opened for a result.
			if (TextUtils.isEmpty(prefs.getString("quesion_ans",""))) {
				dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
						.title(R.string.password_reset_tip_title)
						.positiveText(R.string.confirm)
						.positiveColor(getResources().getColor(R.color.common_title_bg))
						.negativeText(R.string.cancel)
						.callback(new LockPatternSettingsDialogCallback(this))
						.show();
			}else{
				Intent intent = new Intent();
				if(appsType != null){
					// These are the extra keys onCreate reads into forgetPassAppsType, pkgName and
					// appsType.
					intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
					intent.putExtra("pkgName", pkgName);
					intent.putExtra("apps_type", appsType);
				}
				intent.putExtra("question_password", "question_password");
				intent.setClass(this, QuestionActivity.class);
				startActivityForResult(intent, 0);
			}
			// Tracked for both branches.
			BaseTrack.get(getApplicationContext()).trackEvent(eventCategory, "v8_applock_forgetpw");
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// CacheManager is initialised before any of its lookups in this activity.
		if (!isFinishing()){
			CacheManager.getInstance(this).init(this);
		}
		WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Orientation is fixed to whichever side of the current display is longer; equal sides
		// pick portrait.
		if(manager.getDefaultDisplay().getWidth() > manager.getDefaultDisplay().getHeight()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.pattern_pass);
		prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		titleText = (TextView) findViewById(R.id.text_password_title);
		forgetButton = (TextView) findViewById(R.id.text_forgetpassword);
		forgetButton.setOnClickListener(this);
		findViewById(R.id.titlebar_back_ll).setOnClickListener(LockPatternActivity.this);
		pkgName = getIntent().getStringExtra("pkgName");
		String password = prefs.getString("password", "");
		// The forget link is shown underlined only when style position is 1 and a password exists;
		// mode handling below may blank it again.
		if(prefs.getInt("password_stytle_position",0) == 1 && !TextUtils.isEmpty(password)){
			String underline = "<U>" + getResString(R.string.forget_password) + "</U>";
			forgetButton.setText(Html.fromHtml(underline));
		}else{
			forgetButton.setText("");
		}

		Intent intent = this.getIntent();
		if(intent != null) {
			hasPermission = intent.getBooleanExtra("isHasPermission",true);
		}
		Bundle bundle=this.getIntent().getExtras();
		// Mode fields are read only when extras exist and permission is granted; otherwise they
		// stay null and only the stored password decides the prompt.
		if (bundle != null && hasPermission){
			passwordStyleChange = this.getIntent().getStringExtra("password_stytle_change");
			passwordStyleChangeDigital = this.getIntent().getStringExtra("password_stytle_change_digital");
			appsType = getIntent().getStringExtra("apps_type");
			changeType = this.getIntent().getStringExtra("type_change");
			forgetType = this.getIntent().getStringExtra("type_forget");
			passwordStylePosition = this.getIntent().getStringExtra("password_stytle_position");
			forgetPassAppsType = getIntent().getStringExtra("apps_tpye_forgetpass");
			modifyType = getIntent().getStringExtra("xiugai");
			// Each block sets the prompt and patternInvisible and they run in order, so a later
			// match overrides an earlier one; appsType, checked last, always leaves the pattern
			// hidden.
			if (modifyType != null && modifyType.equals("xiugai")) {
				showFirstPasswordPrompt();
				patternInvisible = false;
				forgetButton.setText("");
			}
			if (passwordStyleChangeDigital != null && passwordStyleChangeDigital.equals("password_stytle_change_digital")) {
				showFirstPasswordPrompt();
				patternInvisible = false;
			}
			if (passwordStyleChange != null && passwordStyleChange.equals("password_stytle_change")) {// 判断应用是否为密码修改
				showPutPasswordPrompt();
				patternInvisible = prefs.getBoolean("pattern_invisible",false);
			}
			// The bundle read returns the same extra as changeType, so it is non-null here.
			if (changeType != null && bundle.getString("type_change").equals("changepassword")) {
				showPutPasswordPrompt();
				patternInvisible = prefs.getBoolean("pattern_invisible",false);
			}
			if (forgetType != null && bundle.getString("type_forget").equals("forgetpassword")) {
				showFirstPasswordPrompt();
				patternInvisible = false;
			}
			if (appsType != null) {
				showPutPasswordPrompt();
				patternInvisible = true;
			}
		} else {
			Log.i("bundle", "\ufffd\ufffd");
			// Hidden pattern for unlocking, visible one while setting the first password.
			if (!getPref("password", "").equals("")) {
				showPutPasswordPrompt();
				patternInvisible = true;
			} 
			else {
				showFirstPasswordPrompt();
				patternInvisible = false;
			}
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lockpatternview_ll);
		// The pattern view is built in code to fill its container; completion events go through
		// LockPatternActivityListener, constructed with this activity.
		patternView = new LockPatternView(this);
		patternView.setOnPatternListener(new LockPatternActivityListener(this));
		linearLayout.addView(patternView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		appIcon = (ImageView) findViewById(R.id.pattern_app_icon);
		appText = (TextView) findViewById(R.id.pattern_app_text);
		
		PackageManager pm = getPackageManager();
		ApplicationInfo info;
		try {
			// If the package is not found the exception is printed and the icon and label keep
			// their layout defaults.
			info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			appIcon.setImageDrawable(info.loadIcon(pm));
			appText.setText(info.loadLabel(pm));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first after onCreate; without permission the user
		// is sent to Splash and this screen closes.
		if (!PermissionUtil.hasPermission(this.getApplicationContext())) {
			Intent i = new Intent(this, Splash.class);
			startActivity(i);
			this.finish();
		}
	}
}
