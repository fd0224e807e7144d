/*
 * Offers a first-run list of apps to lock and saves the user's choices. onCreate shows a
 * non-cancelable loading dialog, registers as a listener and starts the load. onAppsLoaded then
 * builds the adapter from the recommended and pinned apps and dismisses the dialog. Checkbox taps
 * flip each app's lock flag and refresh the counts. The bottom button first asks for the overlay
 * permission, then for usage access. Only when both are granted does it write every selection
 * through applyLockChanges and open MainActivity or LockPatternActivity, depending on the saved
 * password style.
 */
package com.lanbetra.applock_plug_in.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.c.ChangeListener;
import com.lanbetra.applock_plug_in.global.AppConstants;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.util.LogUtil;
import com.lanbetra.applock_plug_in.util.PermissionUtil;
import com.lanbetra.applock_plug_in.util.UsageAccessUtil;
import base.util.ui.track.BaseTrack;

import java.util.ArrayList;

public class RecommendLockActivity extends BaseTitlebarFragmentActivity
		implements View.OnClickListener, ChangeListener {
	private TextView bottomText;
	private RecommendLockAdapter adapter;
	/**
	 * Raw list of AppInfo, reassigned from the adapter on every refreshSummary. applyLockChanges
	 * needs it non-null.
	 */
	private ArrayList recommendedApps;
	private TextView tipDescText;
	private ArrayList otherApps;
	protected CacheManager lockManager;
	protected ProgressDialog loadingDialog;

	private RecyclerView recyclerView;
	/**
	 * Taken from the isHasPermission extra, defaulting to true. It is passed on to the next screen
	 * only when it is false.
	 */
	private boolean hasPermission;
	/**
	 * Category and action labels sent with each tracking event in applyLockChanges.
	 */
	private final String userType = "User";
	private final String lockAction = "lock";
	private final String unlockAction = "unlock";
	private TextView tipSummaryText;

	/**
	 * Reads both lists fresh from the adapter, so it needs onAppsLoaded to have built the adapter
	 * first. For example, 2 locked recommended apps and 1 locked other app show protect_num with
	 * 3.
	 */
	void refreshSummary() {
		recommendedApps = adapter.getRecommendApps();

		otherApps = adapter.getOtherApps();
		int appCount = 0;

		for (final AppInfo app : (ArrayList<AppInfo>) recommendedApps) {
			if (app.isLocked()) {
				appCount++;
			}
		}
		for (final AppInfo app : (ArrayList<AppInfo>) otherApps) {
			if (app.isLocked()) {
				appCount++;
			}
		}
		tipSummaryText.setText(R.string.protect_your_privacy_summary);
		// The recommended count fills the description, so 5 recommended apps give
		// protect_your_privacy_reco with 5. An empty list hides the description.
		if (recommendedApps.size() > 0) {
			tipDescText.setText(getString(R.string.protect_your_privacy_reco,
					recommendedApps.size()));
			tipDescText.setVisibility(View.VISIBLE);
		} else {
			tipDescText.setVisibility(View.GONE);
		}
		if (appCount > 0) {
			bottomText.setText(getString(R.string.protect_num, appCount));
		} else {
			bottomText.setText(R.string.protect);
		}
		// The card stays hidden until the first refresh, which runs only after the apps have
		// loaded.
		this.findViewById(R.id.recommend_card_rl).setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	private void applyLockChanges() {
		// Both lists stay null until refreshSummary has run, so a save before loading finishes
		// writes nothing.
		if (recommendedApps != null && otherApps != null) {

			int i, length;
			for (i = 0; i < recommendedApps.size(); i++) {
				AppInfo info = (AppInfo) recommendedApps.get(i);
				if (info != null) {
					boolean islock = info.isLocked();
					// A locked app is stamped with the current time and inserted. An unlocked one
					// is deleted and its "<packageName>_locked" flag is set to false. Each case
					// sends one tracking event.
					if (islock) {
						info.lockTime = System.currentTimeMillis();
						CacheManager.getInstance(getApplicationContext())
								.appDao.insertApp(info);
						BaseTrack.get(this.getApplicationContext())
								.trackEvent(userType, lockAction);
					} else {
						CacheManager
								.getInstance(getApplicationContext())
								.appDao.deleteByPackage(
										info.packageName);
						prefs.edit()
								.putBoolean(
										info.packageName
												+ "_locked",
										false).commit();
						BaseTrack.get(this.getApplicationContext())
								.trackEvent(userType, unlockAction);
					}
					// This package carries every name in AppConstants.TOOLBOX_PACKAGES with it. Those
					// are saved as type 1 entries or removed, together with their flags, to match
					// its state.
					if (info.packageName
							.equals("lanbetra.toolbox.full")) {
						length = AppConstants.TOOLBOX_PACKAGES.length;
						CacheManager cacheManager = CacheManager
								.getInstance(getApplicationContext());
						for (int i1 = 0; i1 < length; i1++) {
							// islock belongs to the toolbox package, so every listed package
							// follows that one's state.
							if (islock) {
								AppInfo newApp = new AppInfo();
								newApp.appType = 1;
								newApp.lockTime = System.currentTimeMillis();
								newApp.packageName = AppConstants.TOOLBOX_PACKAGES[i1];
								cacheManager.appDao.insertApp(
										newApp);
							} else {
								cacheManager.appDao.deleteByPackage(
										AppConstants.TOOLBOX_PACKAGES[i1]);
								prefs.edit()
										.putBoolean(
												AppConstants.TOOLBOX_PACKAGES[i1]
														+ "_locked",
												false).commit();
							}
						}
					}
				}
			}

			// The other apps go through the same lock and unlock rules as the recommended ones,
			// including the toolbox expansion.
			for (i = 0; i < otherApps.size(); i++) {
				AppInfo info = (AppInfo) otherApps.get(i);
				if (info != null) {
					boolean islock = info.isLocked();
					if (islock) {
						info.lockTime = System.currentTimeMillis();
						CacheManager.getInstance(getApplicationContext())
								.appDao.insertApp(info);
						BaseTrack.get(this.getApplicationContext())
								.trackEvent(userType, lockAction);
					} else {
						CacheManager
								.getInstance(getApplicationContext())
								.appDao.deleteByPackage(
										info.packageName);
						prefs.edit()
								.putBoolean(
										info.packageName
												+ "_locked",
										false).commit();
						BaseTrack.get(this.getApplicationContext())
								.trackEvent(userType, unlockAction);
					}
					if (info.packageName
							.equals("lanbetra.toolbox.full")) {
						length = AppConstants.TOOLBOX_PACKAGES.length;
						CacheManager cacheManager = CacheManager
								.getInstance(getApplicationContext());
						for (int i1 = 0; i1 < length; i1++) {
							if (islock) {
								AppInfo newApp = new AppInfo();
								newApp.appType = 1;
								newApp.lockTime = System.currentTimeMillis();
								newApp.packageName = AppConstants.TOOLBOX_PACKAGES[i1];
								cacheManager.appDao.insertApp(
										newApp);
							} else {
								cacheManager.appDao.deleteByPackage(
										AppConstants.TOOLBOX_PACKAGES[i1]);
								prefs.edit()
										.putBoolean(
												AppConstants.TOOLBOX_PACKAGES[i1]
														+ "_locked",
												false).commit();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public WindowManager getWindowManager() {
		// Returns the window service looked up from this activity's context. The tip overlay is
		// added through it.
		return (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Overlay guide that is added after opening usage access settings. While it is non-null,
	 * onResume schedules its removal.
	 */
	RelativeLayout tipsWindowView;

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.titlebar_back_ll) {
			finish();
		} else if (view.getId() == R.id.bottom_rl) {
			// Only the first missing grant is handled per tap: overlay permission on Android M and
			// later, then usage access on Lollipop MR1 and later. Saving happens only when neither
			// is missing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !Settings.canDrawOverlays(getApplicationContext())) {

				try {
					// HTC devices go through PermissionUtil. Others open the system overlay screen
					// for this package. Any exception is ignored and the screen stays as it is.
					if ("htc".equalsIgnoreCase(Build.BRAND)) {
						PermissionUtil.requestOverlayPermission(getApplicationContext(), getPackageName());
					} else {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
										+ getPackageName()));
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
					&& !UsageAccessUtil.hasUsageAccess(this)) {
				Intent intent = new Intent(
						Settings.ACTION_USAGE_ACCESS_SETTINGS);
				// NEW_TASK lets the settings screen start as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				try {
					// Pauses the calling thread for one second after starting the settings screen,
					// before the tip window is added.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				try {
					tipsWindowView = (RelativeLayout) LayoutInflater.from(
							RecommendLockActivity.this).inflate(
							R.layout.applock_accessibility_window, null);

					// The size and type given here are replaced below: type by SDK level, width
					// and height by MATCH_PARENT.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							1024,
							1024,
							2043,
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
							PixelFormat.TRANSLUCENT);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Android O and later require TYPE_APPLICATION_OVERLAY. Earlier versions
						// use TYPE_PHONE.
						params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					} else {
						params.type = WindowManager.LayoutParams.TYPE_PHONE;
					}

					// Not focusable, so the tip window does not take key input from the settings
					// screen under it.
					params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					params.gravity = Gravity.LEFT | Gravity.TOP;

					// 以屏幕左上角为原点，设置x、y初始值
					params.x = 0;
					params.y = 0;
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.MATCH_PARENT;
					params.format = PixelFormat.RGBA_8888;

					final RecommendDismissClickListener dismissListener = new RecommendDismissClickListener(this);
					tipsWindowView.setOnClickListener(dismissListener);

					// Any failure here, such as a missing overlay grant, is caught and printed,
					// and no tip appears.
					getWindowManager().addView(tipsWindowView, params);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				int passwordStyle = getSharedPreferences(getPackageName(),
						Context.MODE_PRIVATE).getInt(
						"password_stytle_position",
						0);
				// Every style saves the selection. Style 0 opens MainActivity. Other styles open
				// LockPatternActivity.
				applyLockChanges();
				if (passwordStyle == 0) {
					Intent intent = new Intent(this, MainActivity.class);
					// The extra is added only when it is false. Otherwise the next screen sees no
					// extra at all.
					if (!hasPermission) {
						intent.putExtra("isHasPermission",
								hasPermission);
					}
					this.startActivity(intent);
				} else {

					Intent intent = new Intent(this,
							LockPatternActivity.class);
					if (!hasPermission) {
						intent.putExtra("isHasPermission",
								hasPermission);
					}
					this.startActivity(intent);
				}
				// Finishes after launching, so this screen does not stay on the back stack.
				finish();
			}
		}

		else if (view.getId() == R.id.checkbox_ll) {

			// The view tag holds the row position as an Integer. A null app is skipped, but the
			// summary still refreshes.
			AppInfo app = adapter
					.getAppInfo(((Integer) view.getTag()).intValue());
			if (app != null) {
				app.setLocked(!app.isLocked());
			}
			refreshSummary();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_lock);
		initTitle();
		tipSummaryText = (TextView) findViewById(R.id.tip_summary_tv);
		tipDescText = (TextView) findViewById(R.id.tip_desc_tv);
		bottomText = (TextView) this.findViewById(R.id.bottom_tv);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_app);
		LinearLayoutManager llm = new LinearLayoutManager(
				getApplicationContext());

		recyclerView.setLayoutManager(llm);
		// The list stays hidden behind a non-cancelable progress dialog until the onAppsLoaded
		// callback fills it.
		recyclerView.setVisibility(View.INVISIBLE);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		this.findViewById(R.id.titlebar_action_ll)
				.setVisibility(View.GONE);
		this.findViewById(R.id.titlebar_back_ll).setOnClickListener(this);
		findViewById(R.id.bottom_rl).setOnClickListener(this);

		if (!isFinishing()) {
			// The listener is added before initLockAll, so the onAppsLoaded callback can reach
			// this activity. Both steps are skipped if the activity is already finishing.
			lockManager = CacheManager
					.getInstance(getApplicationContext());
			lockManager.addListener(this);
			lockManager.initLockAll(this.getApplicationContext());
		}

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra counts as true.
			hasPermission = intent.getBooleanExtra("isHasPermission",
					true);
		}

		// Assigned last in onCreate. applyLockChanges writes through it when saving.
		prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

	}

	protected SharedPreferences prefs;

	protected void onDestroy() {
		super.onDestroy();
		// lockManager is assigned in onCreate only when not finishing. clearListeners removes all
		// registered listeners, not just this one.
		lockManager.clearListeners();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	protected boolean loaded = false;

	@Override
	public void onResume() {

		super.onResume();

		// When a tip window was added, a RecommendDismissTask is posted with a 500 ms delay on a
		// Handler created here.
		if (tipsWindowView != null) {
			final Handler handler = new Handler();
			Runnable runnable = new RecommendDismissTask(this);
			handler.postDelayed(runnable, 500);
			LogUtil.log(" AppListFragmentActivity removeTipsWindows");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public final void onAppsLoaded() {
		if (this != null && !this.isFinishing()) {

			recyclerView.setVisibility(View.VISIBLE);
			// Both lists are read fresh from the CacheManager instance each time the load
			// completes, and a new adapter replaces any earlier one.
			ArrayList recommendedApps = CacheManager.getInstance(getApplicationContext()).getRecommendedApps();
			ArrayList pinnedApps = CacheManager.getInstance(getApplicationContext()).getPinnedApps();

			adapter = new RecommendLockAdapter(this, recommendedApps, pinnedApps);

			recyclerView.setAdapter(adapter);

			adapter.notifyDataSetChanged();
			refreshSummary();
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		// Runs after either branch. Nulling the dialog means onDestroy later skips it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

}
