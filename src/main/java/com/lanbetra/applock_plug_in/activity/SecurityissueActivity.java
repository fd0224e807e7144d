/*
 * Settings screen for the app lock: it shows and edits the lock style, screen-off delay, security
 * question, pattern visibility and whether locking runs at all, keeping each choice in the app's
 * SharedPreferences. Both choice dialogs report to onSelection, which tells them apart by
 * comparing the dialog with the stored references. A style change opens a confirming screen with
 * request code 0, and onActivityResult then re-reads the style to enable or dim the pattern row.
 * Turning locking off stops PrivacyService and cancels its alarm, and the screen-off row only
 * takes clicks while locking is on.
 */
package com.lanbetra.applock_plug_in.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.d.LockedAppStore;
import com.lanbetra.applock_plug_in.d.ProUtils;
import com.lanbetra.applock_plug_in.AdHelper;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.service.PrivacyService;
import base.util.ui.track.BaseTrack;

import java.util.ArrayList;

public class SecurityissueActivity extends BaseTitlebarActivity implements View.OnClickListener, com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice {
    /**
     * Built only for the launch sources 10 and 11.
     */
    com.afollestad.materialdialogs.MaterialDialog resetDialog;
    TextView screenOffText;
    TextView passwordStyleText;
    LinearLayout securityIssueLayout, startApplockLayout,
            screenOffLayout, passwordStyleLayout, reviewLayout,changePasswordLayout ;
    ImageView startApplockImage;
    SharedPreferences prefs;
    TextView patternText, screenOffTitle,patternSummaryText;
    private LinearLayout patternNoLineLayout;
    ImageView patternNoLineImage;
    /**
     * Launch source from the "from" extra, 0 when absent; onDestroy checks it again.
     */
    private int fromSource;
    /**
     * Labels indexed directly by the stored screen-off and style positions.
     */
    String[] screenOffOptions;
    String[] passwordStyleOptions;
    /**
     * Kept so onSelection can tell which dialog a choice came from.
     */
    private com.afollestad.materialdialogs.MaterialDialog screenOffDialog,passwordStyleDialog;
    private final String patternInvisibleLabel = "invisible pattern";
    private final String onValue="on",offValue="off";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);
		setTitleText(getString(R.string.applock_setting));
		findViewById(R.id.titlebar_action_ll).setVisibility(View.GONE);
		findViewById(R.id.start_protection_ll).setVisibility(View.GONE);

		// Every key this screen uses lives in this one file.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		screenOffOptions = getResources().getStringArray(R.array.screenoff_lock_array);
		passwordStyleOptions = getResources().getStringArray(R.array.pass_sytle_array);

		patternText = (TextView)findViewById(R.id.pattern_txt_tv);
		screenOffTitle = (TextView) findViewById(R.id.screenoff_txt_tv);
		patternSummaryText = (TextView)findViewById(R.id.pattern_summary_tv);

		changePasswordLayout = (LinearLayout) findViewById(R.id.changepassword_ll);
		changePasswordLayout.setOnClickListener(this);

		securityIssueLayout = (LinearLayout) findViewById(R.id.securityissue_ll);
		securityIssueLayout.setOnClickListener(this);

		startApplockLayout = (LinearLayout) findViewById(R.id.start_applock_ll);
		startApplockLayout.setOnClickListener(this);
		startApplockImage=(ImageView)findViewById(R.id.image_start_applock);

		findViewById(R.id.titlebar_back_ll).setOnClickListener(this);

		screenOffLayout = (LinearLayout) findViewById(R.id.screenoff_teral_ll);
		screenOffLayout.setOnClickListener(this);
		screenOffText = (TextView) findViewById(R.id.screen_off_text);

		passwordStyleText = (TextView) findViewById(R.id.pass_stytle_text);
		passwordStyleLayout = (LinearLayout) findViewById(R.id.password_stytle_ll);
		passwordStyleLayout.setOnClickListener(this);

		reviewLayout = (LinearLayout) findViewById(R.id.review_ll);
		reviewLayout.setOnClickListener(this);

        patternNoLineLayout = (LinearLayout) findViewById(R.id.pattern_noline_ll);
        patternNoLineImage = (ImageView) findViewById(R.id.pattern_noline_iv);
        patternNoLineLayout.setOnClickListener(new SecurityIssuePatternToggleListener(this));

        // The switch image mirrors pattern_invisible, which is off by default.
        if (prefs.getBoolean("pattern_invisible", false)) {
            patternNoLineImage.setImageResource(R.drawable.button_on);
        } else {
            patternNoLineImage.setImageResource(R.drawable.button_off);
        }

        // Style 0 is the one served by MainActivity, so the pattern-visibility row is disabled
        // there and enabled for any other style.
        if (prefs.getInt("password_stytle_position", 0) == 0) {
            patternNoLineLayout.setClickable(false);

            patternText.setTextColor(0xff888888);
            patternSummaryText.setTextColor(0xff888888);
        } else {
            patternNoLineLayout.setClickable(true);

            patternText.setTextColor(0xff000000);
            patternSummaryText.setTextColor(0xff666666);
        }

        // Locking counts as on when start_applock was never written.
        if (prefs.getBoolean("start_applock", true)) {
            startApplockImage.setImageResource(R.drawable.button_on);
            enableScreenOffOption();
        } else {
            startApplockImage.setImageResource(R.drawable.button_off);
            disableScreenOffOption();
        }

		Intent intent = getIntent();
		if (intent != null) {
			fromSource = intent.getIntExtra("from", 0);
			// these launch sources show the password reset tip
			if (fromSource == 10 || fromSource == 11) {
				resetDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(SecurityissueActivity.this)
                        .title(R.string.password_reset_tip_title)
						.positiveText(R.string.confirm)
						.positiveColor(getResources().getColor(R.color.common_title_bg))
						.negativeText(R.string.cancel)
                        .dismissListener(new SecurityIssueDismissListener(this))
						.callback(new SecurityIssueDialogCallback(this, fromSource)).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Stored positions index the label arrays directly, so any saved value must be below the
		// array length or this throws.
		int screenOffPosition = prefs.getInt("screenoff_outtime_position", 0);
		screenOffText.setText(screenOffOptions[screenOffPosition]);

		int passwordStylePosition = prefs.getInt("password_stytle_position", 0);
		passwordStyleText.setText(passwordStyleOptions[passwordStylePosition]);

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ads are requested only for non-pro users, on every start.
		if(!ProUtils.isPro(this)){
			AdHelper.getInstance(this).pull();
		}
		BaseTrack.get(getApplicationContext()).onStart(SecurityissueActivity.class.getSimpleName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both style-change launches in onSelection use request code 0; resultCode is not checked,
		// so the row follows whatever style is stored on return, changed or not.
		if (requestCode == 0) {
			if(prefs.getInt("password_stytle_position", 0) == 0) {
                patternNoLineLayout.setClickable(false);
				
				patternText.setTextColor(getResources().getColor(R.color.color_4a_alpha));
                patternSummaryText.setTextColor(getResources().getColor(R.color.color_999_alpha));
			}else {
                patternNoLineLayout.setClickable(true);

				patternText.setTextColor(0xff4a4a4a);
                patternSummaryText.setTextColor(0xff999999);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.titlebar_back_ll:
				finish();
				break;
			case R.id.review_ll:
				// The review address comes from a string resource and is opened with ACTION_VIEW
				// by whichever app handles it.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.review_url))));
				break;
			case R.id.changepassword_ll:
				intent = new Intent();
				// The extra marks a password change; the target screen follows the stored style,
				// as on the forgot-password path.
				intent.putExtra("type_change", "changepassword");
				if (prefs.getInt("password_stytle_position", 0) == 0) {
					intent.setClass(this, MainActivity.class);
			} else {
					intent.setClass(this, LockPatternActivity.class);
					}
				startActivity(intent);
				break;

			case R.id.password_stytle_ll:
			// The stored style is preselected; the choice is handled in onSelection below.
			int passwordType = prefs.getInt("password_stytle_position", 0);

			passwordStyleDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(SecurityissueActivity.this)
					.title(R.string.security_title)
					.items(passwordStyleOptions).positiveText(R.string.queding)
					.positiveColor(getResources().getColor(R.color.common_title_bg))
					.itemsCallbackSingleChoice(passwordType, SecurityissueActivity.this).show();
			break;

			case R.id.securityissue_ll:
				intent = new Intent();
				// With this extra QuestionActivity first checks the current answer, then restarts
				// itself without extras to take the new one.
				intent.putExtra("changequestion", "changequestion");
				intent.setClass(this, QuestionActivity.class);
				startActivity(intent);
				break;
			case R.id.screenoff_teral_ll:
				// The stored delay is preselected; the choice is handled in onSelection below.
				int screenOffType = prefs.getInt("screenoff_outtime_position", 0);
				screenOffDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(SecurityissueActivity.this)
						.title(R.string.security_title).items(screenOffOptions)
						.positiveText(R.string.queding)
						.positiveColor(getResources().getColor(R.color.common_title_bg))
						.itemsCallbackSingleChoice(screenOffType, SecurityissueActivity.this).show();
				break;

			case R.id.start_applock_ll:
				// Toggling flips start_applock and commits it synchronously before the service is
				// stopped or started.
				if (prefs.getBoolean("start_applock", true)) {
					prefs.edit().putBoolean("start_applock", false).commit();
					startApplockImage.setImageResource(R.drawable.button_off);
					stopService(new Intent(this, PrivacyService.class));
					AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
					Intent alarmIntent=new Intent(this, PrivacyService.class);
					alarmIntent.setAction("33");
					// This PendingIntent matches the scheduled one only if service, action and
					// request code agree; extras do not count, so cancel removes an alarm built
					// the same way.
					PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarm.cancel(pendingIntent);
					disableScreenOffOption();
				} else {
					// Turning locking back on starts the service but schedules no alarm here.
					prefs.edit().putBoolean("start_applock", true).commit();
					startApplockImage.setImageResource(R.drawable.button_on);
					startService(new Intent(this, PrivacyService.class));
					enableScreenOffOption();
				}
				break;
		}
	}

    @Override
    protected void onDestroy () {
        super.onDestroy();

        // For the same two launch sources, the monitor's last unlocked package is cleared when the
        // screen goes away.
        if (fromSource == 10 || fromSource == 11) {
            AppMonitor.getInstance().setLastUnlockedPkg("");
        }
    }

	@Override
	public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int which, CharSequence text) {
		// Dialogs are told apart by reference, so the fields must still hold the dialogs that were
		// shown.
		if (dialog == passwordStyleDialog){
			// Picking the style already stored does nothing further; returning true still accepts
			// the selection.
			if (prefs.getInt("password_stytle_position", 0) == which) {
				return true;
			}

			// The stored style is not written here; the launched screen gets the new position as a
			// string extra. Since an unchanged choice returned above, which 0 means the stored
			// style is non-zero.
			if (which == 0){
				Intent intent = new Intent();
				intent.putExtra("password_stytle_change", "password_stytle_change");
				intent.putExtra("password_stytle_position", String.valueOf(which));
				intent.setClass(SecurityissueActivity.this, LockPatternActivity.class);
				startActivityForResult(intent, 0);
			}else if (which == 1){
				Intent intent = new Intent();
				intent.putExtra("password_stytle_change", "password_stytle_change");
				intent.putExtra("password_stytle_position", String.valueOf(1));
				intent.setClass(SecurityissueActivity.this, MainActivity.class);
				startActivityForResult(intent, 0);
			}
		} else if (dialog == screenOffDialog) {
            // commit writes synchronously, so the new delay is saved before AppMonitor reloads its
            // settings.
            prefs.edit().putInt("screenoff_outtime_position", which).commit();
            AppMonitor.getInstance().reloadSettings();
            // Position 3 is the lock-at-screen-off option, as its tracking label below shows; only
            // then are the per-app flags seeded.
            if (which == 3) {
                initScreenOffLockList();
            }

            // Reads back the value just committed, so this equals which.
            int screenOffType = prefs.getInt("screenoff_outtime_position", 0);
            screenOffText.setText(screenOffOptions[screenOffType]);

            // Each delay choice is sent to BaseTrack with its own label; other positions are not
            // tracked.
            switch (which) {
                case 0:
                    BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "immediately after exit");
                    break;
                case 1:
                    BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "30 sec after exit");
                    break;
                case 2:
                    BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "2 min after exit");
                    break;
                case 3:
                    BaseTrack.get(getApplicationContext()).trackEvent("lock delay", "lock at screen off");
                    break;
                default:break;
            }
        }
		return true;
	}

    /**
     * Used while locking is off: the screen-off row stops taking clicks and its texts switch to
     * the alpha colours.
     */
    private void disableScreenOffOption() {
        screenOffLayout.setClickable(false);

        screenOffTitle.setTextColor(getResources().getColor(R.color.color_4a_alpha));
        screenOffText.setTextColor(getResources().getColor(R.color.color_999_alpha));
    }

    private void enableScreenOffOption(){
        screenOffLayout.setClickable(true);

        screenOffTitle.setTextColor(0xff000000);
        screenOffText.setTextColor(0xff666666);
    }

    /**
     * Sets the "screen_off_on" flag, the prefix joined directly to a package name, for a set of
     * apps. If the app database lists system apps, only those are flagged; otherwise the locked
     * user and system lists from LockedAppStore are used, plus the package installer.
     */
    private void initScreenOffLockList() {
        ArrayList<String> systemApps = (ArrayList) CacheManager.getInstance(getApplicationContext()).appDao.getSystemApps();
        if (systemApps.size() > 0) {
            for (String pkgName : systemApps) {
                prefs.edit().putBoolean("screen_off_on" + pkgName, true).commit();
            }
        } else {
            LockedAppStore store = LockedAppStore.getInstance(getApplicationContext());
            String userList = store.getString("locked_user_app_list", "");
            if (!TextUtils.isEmpty(userList)) {
                // The lists are comma separated: "a,b" yields the keys screen_off_ona and
                // screen_off_onb.
                String[] thisLockedPkg = userList.split(",");
                for (String lockedApp : thisLockedPkg) {
                    prefs.edit().putBoolean("screen_off_on" + lockedApp, true).commit();
                }
            }

            String systemList = store.getString("locked_system_app_list", "");
            if (!TextUtils.isEmpty(systemList)) {
                String[] thisLockedPkg = systemList.split(",");
                for (String lockedApp : thisLockedPkg) {
                    prefs.edit().putBoolean("screen_off_on" + lockedApp, true).commit();
                }
            }

            // Lollipop and later flag the installer package name; older releases flag its
            // uninstaller activity name instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                prefs.edit().putBoolean("screen_off_oncom.android.packageinstaller", true).commit();
            } else {
                prefs.edit().putBoolean("screen_off_oncom.android.packageinstaller.UninstallerActivity", true).commit();
            }
        }
    }
}
