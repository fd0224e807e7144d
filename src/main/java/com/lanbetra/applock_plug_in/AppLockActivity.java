/*
 * Lists the apps that have a launcher entry, split into system and user tabs, and lets the user
 * toggle a lock flag per package; each flag is stored as a "<package>_locked" boolean in the app's
 * private preferences. onCreate binds the views, then update() runs queryapps() on a background
 * thread and shows the user tab once it finishes. A tab click sets SYSTEM_OR_USER and builds a new
 * adapter over the matching list, and OnClickBox later uses both to save a toggle back into the
 * right list. The settings icon can open the usage-access settings with a tips overlay on top,
 * which onResume removes.
 */
package com.lanbetra.applock_plug_in;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.util.UsageAccessUtil;
import com.lanbetra.applock_plug_in.d.ProUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.ui.loader.LoaderActivity;

public class AppLockActivity extends LoaderActivity implements
		OnClickListener, OnClickBoxListener, OnItemClickListener {
	BrowseApplicationInfoAdapter1 adapter;
	ListView appListView_system;
	ListView applListView_user;
	private RelativeLayout applock_accessibility_window;
	ImageView image_setting;
	LinearLayout linearLayout_title;
	private List<AppInfo> mListAppInfo_system;
	private List<AppInfo> mListAppInfo_user;
	LinearLayout system_ll, user_ll;
	SharedPreferences sharedPreferences;
	int SYSTEM_OR_USER = 0;
	// Locked apps first, then by label
	Comparator<AppInfo> comparator = new Comparator<AppInfo>() {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			// When both entries are locked, or both unlocked, control falls through to the locale
			// collator, so two locked apps "Maps" and "Clock" sort as "Clock", "Maps"; when only
			// one is locked it comes first whatever its label.
			if (lhs.isChecked() && rhs.isChecked()) {

			} else {
				if (lhs.isChecked()) {
					return -1;
				} else if (rhs.isChecked()) {
					return 1;
				}
			}

			return Collator.getInstance().compare(lhs.getAppLabel(),
					rhs.getAppLabel());
		}
	};

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_lock_setting);
		// This is the same preferences file, named after the package, that the adapter and
		// AppStartReceiver open, so the "<package>_locked" keys written here are the ones the
		// receiver checks.
		sharedPreferences = this.getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// The lists must exist before update() starts, because queryapps() clears and fills them
		// in place.
		mListAppInfo_system = new ArrayList<AppInfo>();
		mListAppInfo_user = new ArrayList<AppInfo>();
		initView();
		// update() is asynchronous, so both lists stay empty until its onPostExecute; a tab tapped
		// before then shows an empty list.
		update();

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// It is inflated with no parent because createView attaches it straight to the
		// WindowManager rather than to this layout.
		applock_accessibility_window = (RelativeLayout) inflater.inflate(
				R.layout.applock_accessibility_window, null);
		image_setting = (ImageView) findViewById(R.id.main_title_setting);
		image_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On API 22 and above without usage access, this tap opens the usage-access
				// settings with the tips overlay over it. The user has to tap again after granting
				// access to reach SecurityissueActivity.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (!UsageAccessUtil.hasUsageAccess(AppLockActivity.this)) {

						Intent intent = new Intent(
								android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						// The one-second delay lets the settings screen open before the overlay is
						// added over it; when this activity resumes, removeTipsWindows takes the
						// overlay down again.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								createView();
							}
						}, 1000);
					} else {

						Intent intent = new Intent(AppLockActivity.this,
								SecurityissueActivity.class);
						startActivity(intent);
					}
				} else {

					Intent intent = new Intent(AppLockActivity.this,
							SecurityissueActivity.class);
					startActivity(intent);
				}
			}
		});
		linearLayout_title = (LinearLayout) findViewById(R.id.linear_applock_title);
		linearLayout_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// SYSTEM_OR_USER must match the visible list, because OnClickBox writes the toggled entry
		// back by position into the list that this value selects.
		system_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SYSTEM_OR_USER = 1;
				system_Data();

			}
		});
		user_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SYSTEM_OR_USER = 0;
				user_Data();

			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		BaseTrack.get(getApplicationContext()).onStart(
				AppLockActivity.class.getSimpleName());
		// The Pro check runs inside the delayed task, 1.2 seconds after onStart, so the state read
		// is the one at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ProUtils.isPro(AppLockActivity.this)) {

					AdHelper.getInstance(AppLockActivity.this).pull();
				}
			}
		}, 1200);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the usage-access settings; when no
		// overlay is attached, the removal error is caught inside removeTipsWindows.
		removeTipsWindows();
	}

	private void update() {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog dialog;

			@Override
			protected Void doInBackground(Void... params) {
				queryapps();
				return null;
			}

			@Override
			protected void onPreExecute() {
				// A non-cancelable dialog blocks the list while the package query runs in
				// doInBackground.
				dialog = new ProgressDialog(AppLockActivity.this);
				dialog.setMessage(getString(R.string.loading));
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected void onPostExecute(Void result) {
				// Errors from binding the list or dismissing the dialog are caught and ignored; if
				// user_Data throws, the dismiss call is skipped.
				try {
					user_Data();
					dialog.dismiss();

				} catch (java.lang.Throwable e) {
				}
			}
		}.execute();
	}

	/**
	 * Shows the user tab: it swaps the tab backgrounds, hides the system list and binds a new
	 * adapter over mListAppInfo_user. The adapter field then refers to this list, and OnClickBox
	 * reads from it by position.
	 */
	public void user_Data() {

		system_ll.setBackgroundResource(R.drawable.base_tab_indicator_bg);
		user_ll.setBackgroundResource(R.drawable.base_tab_indicator);
		appListView_system.setVisibility(android.view.View.GONE);
		applListView_user.setVisibility(android.view.View.VISIBLE);
		adapter = new BrowseApplicationInfoAdapter1(AppLockActivity.this,
				mListAppInfo_user);
		adapter.setOnClickBoxListener(AppLockActivity.this);

		applListView_user.setAdapter(adapter);
		applListView_user.setOnItemClickListener(AppLockActivity.this);

	}

	/**
	 * Shows the system tab: the same steps as user_Data, applied to mListAppInfo_system and its
	 * ListView.
	 */
	public void system_Data() {

		system_ll.setBackgroundResource(R.drawable.base_tab_indicator);
		user_ll.setBackgroundResource(R.drawable.base_tab_indicator_bg);
		appListView_system.setVisibility(android.view.View.VISIBLE);
		applListView_user.setVisibility(android.view.View.GONE);
		adapter = new BrowseApplicationInfoAdapter1(AppLockActivity.this,
				mListAppInfo_system);
		adapter.setOnClickBoxListener(AppLockActivity.this);
		appListView_system.setAdapter(adapter);
		appListView_system.setOnItemClickListener(AppLockActivity.this);

	}

	public void initView() {
		applListView_user = (ListView) findViewById(R.id.applist1);
		appListView_system = (ListView) findViewById(R.id.applist);
		system_ll = (LinearLayout) findViewById(R.id.tab_system_ll);
		user_ll = (LinearLayout) findViewById(R.id.tab_user_ll);
	}

	/**
	 * Runs on the AsyncTask worker thread. It lists every activity that handles MAIN with
	 * LAUNCHER, so apps without a launcher entry never appear, and an app with two launcher
	 * activities appears twice under the same "_locked" key.
	 */
	private void queryapps() {
		PackageManager pmManager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pmManager.queryIntentActivities(
				mainIntent, 0);
		Collections.sort(resolveInfos,
				new ResolveInfo.DisplayNameComparator(pmManager));
		// It returns only when both lists are null; onCreate always creates both before update()
		// runs.
		if (mListAppInfo_system == null && mListAppInfo_user == null) {
			return;
		}

		{
			mListAppInfo_system.clear();
			mListAppInfo_user.clear();
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packagename = resolveInfo.activityInfo.packageName;
				// Skips this plug-in's own package, so the lock list never offers to lock itself.
				if (packagename.equals("com.lanbetra.applock_plug_in")) {
					continue;
				}

				String activityname = resolveInfo.activityInfo.name;
				String lable = resolveInfo.loadLabel(pmManager).toString();
				resolveInfo.loadIcon(pmManager);

				AppInfo appInfo = new AppInfo();
				appInfo.setIconUri("package://" + packagename);
				appInfo.setAppLabel(lable);
				appInfo.setAppName(activityname);
				appInfo.setPkgName(packagename);
				// Packages that have never been toggled read as unlocked because the default is
				// false.
				boolean locked = sharedPreferences.getBoolean(packagename
						+ "_locked", false);
				appInfo.setChecked(locked);
				if (locked) {
					appInfo.setLockeIcon(getResources().getDrawable(
							R.drawable.lock));
				} else {
					appInfo.setLockeIcon(getResources().getDrawable(
							R.drawable.unlock));
				}
				Intent luanchIntent = new Intent();
				luanchIntent.setComponent(new ComponentName(packagename,
						activityname));
				appInfo.setIntent(luanchIntent);
				// A set FLAG_SYSTEM bit puts the app on the system tab, and any other app goes on
				// the user tab.
				if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {// 系统应用
					mListAppInfo_system.add(appInfo);
					// Sorting after every insert leaves the final order set by the comparator
					// (locked first, then by label), which replaces the earlier
					// DisplayNameComparator order.
					Collections.sort(mListAppInfo_system, comparator);
				} else {
					// 不是系统应用
					mListAppInfo_user.add(appInfo);
					Collections.sort(mListAppInfo_user, comparator);
				}

			}
		}
	}

	/**
	 * Left empty; each row sets its own click listener in getView, and that listener handles the
	 * tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns the application context's WindowManager, so createView and both removal paths add
	 * and remove the overlay through the same manager.
	 */
	@SuppressLint("WrongConstant") @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WindowManager getWindowManager() {
		return (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	@SuppressLint("WrongConstant")
	public void createView() {
		WindowManager.LayoutParams wmParams;
		// The constructor's size and type are overwritten below: the type becomes
		// TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_PHONE before that, and the size
		// becomes full screen.
		wmParams = new WindowManager.LayoutParams(1024, 1024,
				2043,

				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

		wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		// Keeps the overlay from taking input focus, so key events go to the settings screen
		// beneath it.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.format = PixelFormat.RGBA_8888;
		OnClickListener windowHideListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					getWindowManager().removeView(
							applock_accessibility_window);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// A tap anywhere on the full-screen overlay removes it.
		applock_accessibility_window.setOnClickListener(windowHideListener);
		getWindowManager().addView(applock_accessibility_window, wmParams);

	}

	public void removeTipsWindows() {

		// The removal runs half a second after resume. removeView throws when the overlay is not
		// attached, which is the usual case, and the catch absorbs that.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					getWindowManager().removeView(
							applock_accessibility_window);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);

	}

	@Override
	public void OnClickBox(int position, boolean state) {

		// position indexes the adapter's current list, which is the list SYSTEM_OR_USER selects
		// because each tab click sets both together.
		AppInfo appInfo = (AppInfo) adapter.getItem(position);

		appInfo.setChecked(state);
		if (state) {
			appInfo.setLockeIcon(getResources().getDrawable(R.drawable.lock));
		} else {
			appInfo.setLockeIcon(getResources()
					.getDrawable(R.drawable.unlock));
		}

		// commit() writes to disk synchronously on the UI thread before the method continues.
		sharedPreferences.edit()
				.putBoolean(appInfo.getPkgName() + "_locked", state).commit();
		// Locking the toolbox also locks its plug-ins
		if (appInfo.getPkgName().equals("lanbetra.toolbox.full")) {
			// Each related key receives the same state in its own commit, so unlocking the toolbox
			// unlocks all of these packages as well.
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.shortcuts_plug_in" + "_locked",
							state).commit();
			sharedPreferences.edit()
					.putBoolean("lanbetra.toolbox.full.plugin.timer_locked",
							state).commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.voicesetting_plug_in" + "_locked",
							state).commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.senorbox_plug_in" + "_locked", state)
					.commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.permissioncheck_plugn_in"
									+ "_locked", state).commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.checkadd_plug_in" + "_locked", state)
					.commit();
			sharedPreferences.edit()
					.putBoolean("com.lanbetra.light_plug_in" + "_locked", state)
					.commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.compass_plug_in" + "_locked", state)
					.commit();
			sharedPreferences
					.edit()
					.putBoolean(
							"com.lanbetra.barcodescan_plug_in" + "_locked",
							state).commit();
		}
		// The entry was already changed in place, so set() stores the same object again; nothing
		// notifies the adapter, and the row icon was already swapped in the adapter's click
		// handler.
		if (SYSTEM_OR_USER == 1) {
			mListAppInfo_system.set(position, appInfo);
			adapter.setDatas(mListAppInfo_system);

		} else {
			mListAppInfo_user.set(position, appInfo);
			adapter.setDatas(mListAppInfo_user);
		}

	}

	/**
	 * Shows one row per AppInfo with its icon, label and lock image, and reports each row tap to
	 * the OnClickBoxListener as (position, new state).
	 */
	public class BrowseApplicationInfoAdapter1 extends BaseAdapter {

		private List<AppInfo> mlistAppInfos = null;

		LayoutInflater inflater = null;

		OnClickBoxListener listener;
		SharedPreferences sharedPreferences;
		Context context;

		public BrowseApplicationInfoAdapter1(Context context,
				List<AppInfo> apps) {
			sharedPreferences = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			inflater = LayoutInflater.from(context);

			mlistAppInfos = apps;
			this.context = context;
		}

		/**
		 * This only swaps the list reference; the ListView does not redraw until something else
		 * notifies it.
		 */
		public void setDatas(List<AppInfo> appInfos) {

			mlistAppInfos = appInfos;
		}

		@Override
		public int getCount() {
			return mlistAppInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistAppInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled view is reused only when it carries the ViewHolder tag that the inflate
			// branch sets.
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			} else {
				view = inflater.inflate(R.layout.browse_app_item, null);
				holder = new ViewHolder((ImageView) view
						.findViewById(R.id.imgApp),
						(TextView) view.findViewById(R.id.tvAppLable),
						(ImageView) view.findViewById(R.id.lock));
				view.setTag(holder);
			}
			AppInfo appInfo = (AppInfo) getItem(position);
			loadImage(holder.appIconImageView, appInfo.getIconUri(), null);
			holder.tvAppLableTextView.setText(appInfo.getAppLabel());

			if (appInfo.isChecked()) {
				holder.lock.setImageResource(R.drawable.lock);
			} else {
				holder.lock.setImageResource(R.drawable.unlock);
			}

			// A new listener is created on each bind and captures this position, so a tap always
			// reads the entry now shown in the row.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// checked is the state before the tap: the row shows the opposite icon, and
					// OnClickBox receives !checked; for example, tapping an unlocked app shows the
					// lock icon and passes true.
					boolean checked = mlistAppInfos.get(position).isChecked();
					// Without a listener, a tap changes nothing, not even the icon.
					if (listener != null) {

						if (checked) {
							holder.lock.setImageResource(R.drawable.unlock);
							Toast.makeText(
									context,
									mlistAppInfos.get(position).getAppLabel()
											+ " "
											+ context.getResources()
													.getString(
															R.string.toast_unlock),
									Toast.LENGTH_SHORT).show();
						} else {
							holder.lock.setImageResource(R.drawable.lock);
							Toast.makeText(
									context,
									mlistAppInfos.get(position).getAppLabel()
											+ " "
											+ context.getResources()
													.getString(
															R.string.toast_lock),
									Toast.LENGTH_SHORT).show();
						}

						if (listener != null)
							listener.OnClickBox(position, !checked);

					}
				}
			});
			view.setTag(holder);
			return view;
		}

		public void setOnClickBoxListener(OnClickBoxListener listener) {

			this.listener = listener;
		}

		public class ViewHolder {
			ImageView appIconImageView;
			TextView tvAppLableTextView;
			ImageView lock;

			public ViewHolder(ImageView appIconImageView,
					TextView tvAppLableTextView, ImageView lock) {
				super();
				this.appIconImageView = appIconImageView;
				this.tvAppLableTextView = tvAppLableTextView;
				this.lock = lock;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearMemoryCache();
	}
}
