/*
 * Lists the launcher apps flagged as system apps and lets the user lock or unlock each one,
 * storing the state in shared preferences under the key "<package>_locked". onCreateView inflates
 * the layout and creates the app list, then update() fills that list on a background thread in
 * queryapps() and hands it to the adapter in user_Data() on the UI thread. A row tap goes to the
 * adapter's click listener, which updates the lock icon, shows a toast, tracks the event and calls
 * back OnClickBox to persist the new state. From Lollipop on, a tap first checks usage access:
 * without it the settings screen opens and a full-screen tip overlay follows, and onResume removes
 * that overlay again.
 */
package com.lanbetra.applock_plug_in;

import android.app.Activity;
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
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.util.UsageAccessUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SystemFragment extends LoaderFragment  implements View.OnClickListener, OnClickBoxListener, AdapterView.OnItemClickListener {
	public static Fragment newInstance() {
		return new SystemFragment();
	}
	/**
	 * These three strings are the category and action names passed to BaseTrack.trackEvent when a
	 * row is locked or unlocked.
	 */
	private final String CAT_STRING = "System";
	private final String LOCK_STRING = "lock";
	private final String UNLOCK_STRING = "unlock";
	ListView applListView_system;
	BrowseApplicationInfoAdapter1 adapter;
	private View contentView = null;
	SharedPreferences sharedPreferences;
	/**
	 * The adapter is built on this same list instance. queryapps() clears and refills it, and
	 * OnClickBox writes updated items back into it by position.
	 */
	private List<AppInfo> mListAppInfo_system;
	/**
	 * Filled lazily by getContext(). onCreateView calls getContext() before it inflates the tip
	 * window, so direct reads of this field later on find it set.
	 */
	private Context context;
	/**
	 * Inflated once in onCreateView. createView() attaches it to the WindowManager, and a tap on
	 * it or removeTipsWindows() detaches it.
	 */
	private RelativeLayout applock_accessibility_window;
	@Override
	public void onStart() {
		super.onStart();
		BaseTrack.get(getContext()).onStart(SystemFragment.class.getSimpleName());
	}

	@Override
	protected String getTrackModule() {
		return SystemFragment.class.getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// When the user comes back from the usage access settings screen, this removes the tip
		// overlay after a 500 ms delay. If the overlay was never added, the removal fails and the
		// exception is caught.
		removeTipsWindows();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// setContentView must run before initView(), because initView() looks up the list inside
		// contentView. The list must also exist before update(), because queryapps() only fills a
		// non-null list.
		setContentView(R.layout.user);
		sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE);
		mListAppInfo_system = new ArrayList<AppInfo>();
		initView();
		update();
		applock_accessibility_window = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.applock_accessibility_window, null);

		return getContentView();
	}
	public void setContentView(int viewId) {
		contentView = getInflater().inflate(viewId, null);
	}
	public View getContentView() {
		return contentView;
	}

	public android.view.LayoutInflater getInflater() {
		return getActivity().getLayoutInflater();
	}

	/**
	 * Needs the fragment to be attached to an activity on the first call, since getActivity()
	 * supplies the application context that is then cached.
	 */
	public Context getContext() {
		if (context == null) {
			context = this.getActivity().getApplicationContext();
		}
		return context;
	}
	public void initView() {
		applListView_system = (ListView) contentView.findViewById(R.id.applist1);
	}
	/**
	 * Runs on the UI thread from onPostExecute, after queryapps() has filled the list.
	 */
	public void user_Data() {
		adapter = new BrowseApplicationInfoAdapter1(getContext(),
				mListAppInfo_system);
		adapter.setOnClickBoxListener(this);
		applListView_system.setAdapter(adapter);
		applListView_system.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	@Override
	public void OnClickBox(int position, boolean ischeck) {

		// Called by the adapter with the state the row should change to, which is the opposite of
		// its current isChecked value.
		AppInfo appInfo = (AppInfo) adapter.getItem(position);
		appInfo.setChecked(ischeck);
		if(ischeck) {
			appInfo.setLockeIcon(getResources().getDrawable(R.drawable.lock));
			Log.i("SystemFragment", "Checked-pkg-->" + appInfo.getPkgName() + "_locked--app->" + appInfo.getAppName() + "_locked");
		} else {

			appInfo.setLockeIcon(getResources().getDrawable(R.drawable.unlock));
			Log.i("SystemFragment", "Unchecked--->" + appInfo.getPkgName() + "_locked--app->" + appInfo.getAppName() + "_locked");
		}
		// commit() writes the change synchronously. For example, a package "com.example.app" that
		// is checked stores true under the key "com.example.app_locked".
		sharedPreferences.edit().putBoolean(appInfo.getPkgName()+"_locked", ischeck).commit();

		// control的权限
		if(appInfo.getPkgName().equals("lanbetra.toolbox.full")) {
			// The toolbox package carries its state to each listed plug-in key, so locking it also
			// locks all of them and unlocking it clears them all.
			sharedPreferences.edit().putBoolean("com.lanbetra.shortcuts_plug_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("lanbetra.toolbox.full.plugin.timer_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.voicesetting_plug_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.senorbox_plug_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.permissioncheck_plugn_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.checkadd_plug_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.light_plug_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.compass_plug_in_locked", ischeck).commit();
			sharedPreferences.edit().putBoolean("com.lanbetra.barcodescan_plug_in_locked", ischeck).commit();
		}
		// The adapter was built on this same list, so position is an index into both. The updated item is
		// written back in place.
		mListAppInfo_system.set(position, appInfo);
		// setDatas only replaces the reference. The visible row's icon was already set by the
		// adapter's click handler before this callback ran.
		adapter.setDatas(mListAppInfo_system);
	}

	/**
	 * A non-static inner class, so its click handler can use the fragment's getContext(),
	 * startActivity(), createView() and tracking strings.
	 */
	public class BrowseApplicationInfoAdapter1 extends BaseAdapter {
		private List<AppInfo> mlistAppInfos = null; // inflater（加载器） 允许将xml定义的布局在他
		// 相应的Java类中实例化
		LayoutInflater inflater = null;
		OnClickBoxListener listener;
		SharedPreferences sharedPreferences;
		Context context;
		public BrowseApplicationInfoAdapter1(Context context, List<AppInfo> apps) {
			sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
			inflater = LayoutInflater.from(context);
			mlistAppInfos = apps;
			this.context = context;
		}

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

		/**
		 * Holds the three child views of a row so that a recycled row skips the findViewById
		 * lookups. It is stored as the row view's tag.
		 */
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			final ViewHolder holder;
			// A recycled view is reused only if it carries a holder tag. Otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();

			} else {
				// 从xml布局创建相应的View
				view = inflater.inflate(R.layout.browse_app_item, null);
				ImageView appIconImageView = (ImageView) view
						.findViewById(R.id.imgApp);
				TextView tvAppLableTextView = (TextView) view
						.findViewById(R.id.tvAppLable);

				ImageView lock = (ImageView) view.findViewById(R.id.lock);
				// 将view、appIconimageView和tvAppLabeltextView封装到holder中
				holder = new ViewHolder(appIconImageView, tvAppLableTextView,
						lock);
				view.setTag(holder);
			}

			AppInfo appInfo = (AppInfo) getItem(position);
			loadImage(holder.appIconImageView, appInfo.getIconUri(), null);
			holder.tvAppLableTextView.setText(appInfo.getAppLabel());
			boolean isLock = appInfo.isChecked();
			if (isLock) {
				holder.lock.setImageResource(R.drawable.lock);
			} else {
				holder.lock.setImageResource(R.drawable.unlock);
			}
			// A new listener is attached on each bind and captures this position and holder, so a
			// recycled row always acts on the item it currently shows.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 使用情况访问权限默认未开启，若未开启则引导用户前往设置页面打开
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if(! UsageAccessUtil.hasUsageAccess(context)){
							Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
							usageAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(usageAccessIntent);
							// createView is posted 1000 ms later, so the tip is added only after
							// the settings activity has been started.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									createView();
								}
							}, 1000);
						} else {
							// The state read here is the one before the tap. The icon and toast
							// show the new state, and !isLock goes to the listener. When no
							// listener is set, the tap does nothing.
							boolean isLock = mlistAppInfos.get(position).isChecked();

							if (listener != null) {
								if (isLock) {
									BaseTrack.get(getContext()).trackEvent(CAT_STRING, UNLOCK_STRING);
									holder.lock.setImageResource(R.drawable.unlock);
									Toast.makeText(
											context,
											mlistAppInfos.get(position)
													.getAppLabel()
													+ " "
													+ context
													.getResources()
													.getString(
															R.string.toast_unlock),
											Toast.LENGTH_SHORT).show();
								} else {
									BaseTrack.get(getContext()).trackEvent(CAT_STRING, LOCK_STRING);
									holder.lock.setImageResource(R.drawable.lock);
									Toast.makeText(
											context,
											mlistAppInfos.get(position)
													.getAppLabel()
													+ " "
													+ context
													.getResources()
													.getString(
															R.string.toast_lock),
											Toast.LENGTH_SHORT).show();
								}
								if (listener != null) {
									listener.OnClickBox(position, !isLock);
								}
							}
						}
					} else {
						// Below Lollipop, the same toggle runs without the usage access check.
						boolean isLock = mlistAppInfos.get(position).isChecked();

						if (listener != null) {

							if (isLock) {
								BaseTrack.get(getContext()).trackEvent(CAT_STRING, UNLOCK_STRING);
								holder.lock.setImageResource(R.drawable.unlock);
								Toast.makeText(
										context,
										mlistAppInfos.get(position)
												.getAppLabel()
												+ " "
												+ context
												.getResources()
												.getString(
														R.string.toast_unlock),
										Toast.LENGTH_SHORT).show();
							} else {
								BaseTrack.get(getContext()).trackEvent(CAT_STRING, LOCK_STRING);
								holder.lock.setImageResource(R.drawable.lock);
								Toast.makeText(
										context,
										mlistAppInfos.get(position)
												.getAppLabel()
												+ " "
												+ context
												.getResources()
												.getString(
														R.string.toast_lock),
										Toast.LENGTH_SHORT).show();
							}
							if (listener != null) {
								listener.OnClickBox(position, !isLock);
							}
						}
					}
				}
			});
			view.setTag(holder);
			return view;
		}

		public void setOnClickBoxListener(OnClickBoxListener l) {
			listener = l;
		}
	}
	@Override
	public void onClick(View v) {

	}
	/**
	 * The progress dialog cannot be cancelled and stays up until onPostExecute. Any Throwable
	 * raised while building the adapter or dismissing the dialog is caught and ignored.
	 */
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
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getString(R.string.loading));
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					user_Data();
					dialog.dismiss();
				} catch (Throwable e) {
				}
			}
		}.execute();
	}
	/**
	 * Runs off the UI thread. It rebuilds the list from all activities that match MAIN/LAUNCHER,
	 * skips this app's own package, and keeps only apps whose ApplicationInfo has FLAG_SYSTEM set.
	 */
	private void queryapps() {
		PackageManager pmManager = getContext().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> res_system = pmManager.queryIntentActivities(
				mainIntent, 0);
		// 对手机中应用程序进行排序（按名称）
		Collections.sort(res_system, new ResolveInfo.DisplayNameComparator(pmManager));
		// 清空任务列表
		if (mListAppInfo_system != null) {
			mListAppInfo_system.clear();
			for (ResolveInfo reInfo : res_system) {
				// 获得应用程序的包名
				String packagename = reInfo.activityInfo.packageName;
				// Skipping its own package keeps this app from appearing in its own list.
				if(packagename.equals("com.lanbetra.applock_plug_in")){
					continue;
				}
				// 获得应用程序的Activity名称
				String activityname = reInfo.activityInfo.name;
				// 获得应用程序的Label
				String lable = reInfo.loadLabel(pmManager).toString();
				// 获得应用程序的Icon图标
				reInfo.loadIcon(pmManager);
				final AppInfo appInfo = new AppInfo();
				appInfo.setIconUri("package://" + packagename);
				appInfo.setAppLabel(lable);
				appInfo.setAppName(activityname);
				appInfo.setPkgName(packagename);
				// A package that has never been toggled has no key, so it defaults to false and
				// appears unlocked.
				boolean isLock = sharedPreferences.getBoolean(
						packagename+"_locked", false);
				appInfo.setChecked(isLock);
				if(isLock) {
					appInfo.setLockeIcon(getResources().getDrawable(R.drawable.lock));
				} else {
					appInfo.setLockeIcon(getResources().getDrawable(R.drawable.unlock));
				}
				// 为应用程序的启动Activity 准备Intent
				Intent launchIntent = new Intent();
				launchIntent.setComponent(new ComponentName(packagename,
						activityname));
				appInfo.setIntent(launchIntent);
				// 判断是否位系统应用,此处采用的方法是比较,
				if ((reInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ) {
					// A system application
					mListAppInfo_system.add(appInfo);
					// 对手机中应用程序排序（按名称）
					Collections.sort(mListAppInfo_system, comparator);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearMemoryCache();
	}

	/**
	 * Checked items come before unchecked ones, and ties are ordered by the default-locale
	 * Collator on the labels. For example, a locked "Zebra" sorts before an unlocked "Apple"
	 * because the lhs-checked branch returns -1. Unlocked "Apple" and "Camera" compare by label,
	 * so "Apple" comes first.
	 */
	Comparator<AppInfo> comparator = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			if (lhs.isChecked() && rhs.isChecked()) {
				return Collator.getInstance().compare(lhs.getAppLabel(),rhs.getAppLabel());
			} else {
				if (lhs.isChecked()) {
					return -1;
				} else if (rhs.isChecked()) {
					return 1;
				} else {
					return Collator.getInstance().compare(lhs.getAppLabel(),rhs.getAppLabel());
				}

			}
		}
	};
	/**
	 * Uses the cached context field rather than getContext().
	 */
	private WindowManager getWindowManager() {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Shows a full-screen tip over other apps; a tap anywhere on it removes it. The constructor's
	 * size, type and format are all replaced below, so the values that take effect are
	 * MATCH_PARENT, TYPE_APPLICATION_OVERLAY from O (TYPE_PHONE before) and RGBA_8888.
	 */
	public void createView() {
		int screenWidth = 1024;
		int screenHeight = 1024;
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
				screenWidth,
				screenHeight,
				2043,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT
		);
		wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE keeps key input away from the overlay. Touches inside it still
		// arrive, so the tap-to-hide listener works.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.format = PixelFormat.RGBA_8888;
		View.OnClickListener windowHideListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 灰色区域：隐藏
				try {
					// removeView throws if the view is not attached, for example after an earlier
					// removal. The exception is caught here.
					getWindowManager().removeView(applock_accessibility_window);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		applock_accessibility_window.setOnClickListener(windowHideListener);
		getWindowManager().addView(applock_accessibility_window, wmParams);
	}
	/**
	 * The Handler is created on the calling thread's looper, which is the main thread when this is
	 * called from onResume. The removal runs 500 ms later.
	 */
	public void removeTipsWindows(){
		final Handler mHandler =  new Handler();
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					getWindowManager().removeView(applock_accessibility_window);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
		mHandler.postDelayed(mRunnable,500);
	}
}
