/*
 * Shows the launchable non-system apps with a lock toggle for each one. Each toggle is stored in
 * the app's private SharedPreferences under "<package>_locked". onCreateView inflates the layout,
 * then update() runs queryapps() on a background AsyncTask behind a progress dialog, and
 * user_Data() binds BrowseApplicationInfoAdapter1 when loading ends. A row tap in the adapter
 * switches the icon, shows a toast, records a BaseTrack event and calls OnClickBox, which writes
 * the preference. On Android 5.0 and later a tap first needs usage access: without it the settings
 * screen opens and a full-screen hint overlay is added, which onResume removes.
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
import android.view.KeyEvent;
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

/**
 * The fragment registers itself as its adapter's click-box listener. onClick and onItemClick are
 * empty, so all row input goes through the adapter's row click handler and then OnClickBox.
 */
public class UserFragment extends LoaderFragment implements View.OnClickListener,
        OnClickBoxListener, AdapterView.OnItemClickListener {

    ListView applListView_user;

    /**
     * Stays null until user_Data() runs in onPostExecute, so nothing reads it before the
     * background load has finished.
     */
    BrowseApplicationInfoAdapter1 adapter;

    /**
     * These are the category and action names passed to BaseTrack.trackEvent when a row is locked
     * or unlocked.
     */
    private final String CAT_STRING = "User";
    private final String LOCK_STRING = "lock";
    private final String UNLOCK_STRING = "unlock";

    /**
     * This list is shared with the adapter: user_Data() passes this same instance, so clear() and
     * add() in queryapps and set() in OnClickBox change what the adapter shows.
     */
    private List<AppInfo> mListAppInfo_user;
    /**
     * Set by setContentView(), which must run before initView() looks up the list inside it.
     */
    private View contentView = null;
    /**
     * Holds the application context, cached on first use by getContext(). getWindowManager() and
     * the overlay inflation read this field directly, so they rely on getContext() having been
     * called first.
     */
    private Context context;

    /**
     * The full-screen hint overlay, inflated once in onCreateView. createView() adds it, and
     * either a tap on it or removeTipsWindows() removes it.
     */
    private RelativeLayout applock_accessibility_window;

    /**
     * The preferences file is named after the package, and the adapter opens the same file.
     */
    SharedPreferences sharedPreferences;

    public static Fragment newInstance() {
        return new UserFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseTrack.get(getContext()).onStart(UserFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the usage access settings screen resumes this fragment, so any overlay
        // that createView() added is taken down here.
        removeTipsWindows();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // Order matters here. The layout must exist before initView() searches it, and
        // sharedPreferences must be set before update() starts queryapps(), which reads it.
        setContentView(R.layout.user);
        sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(),
                Context.MODE_PRIVATE);
        mListAppInfo_user = new ArrayList<AppInfo>();
        initView();
        // update() returns at once, and the list is filled later by the AsyncTask.
        update();
        // Reads the context field set by the getContext() calls above. With no parent, the
        // overlay's layout comes from the window parameters given in createView().
        applock_accessibility_window = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.applock_accessibility_window, null);
        return getContentView();
    }

    public void setContentView(int viewID) {
        contentView = getInflater().inflate(viewID, null);
    }

    public View getContentView() {
        return contentView;
    }

    public LayoutInflater getInflater() {
        return getActivity().getLayoutInflater();
    }

    /**
     * Overrides the fragment's getContext() to return the application context, cached on the first
     * call. That first call needs the fragment to be attached, because it goes through
     * getActivity().
     */
    public Context getContext() {
        if (this.context == null) {
            this.context = getActivity().getApplicationContext();
        }
        return this.context;
    }

    public void initView() {

        applListView_user = (ListView) contentView.findViewById(R.id.applist1);
        // A ListView only gets key events through its OnKeyListener while it can hold focus, so
        // both focus flags are set.
        applListView_user.setFocusable(true);
        applListView_user.setFocusableInTouchMode(true);
        applListView_user.setOnKeyListener(homelistener);

    }

    public void user_Data() {

        // Called from onPostExecute after queryapps() has filled mListAppInfo_user. The adapter
        // keeps a reference to that same list, not a copy.
        adapter = new BrowseApplicationInfoAdapter1(getContext(), mListAppInfo_user);
        adapter.setOnClickBoxListener(this);
        applListView_user.setAdapter(adapter);
        applListView_user.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void OnClickBox(int position, boolean isChecked) {

        // position indexes the adapter's list, which is mListAppInfo_user itself, so the set()
        // below writes the same object back to its slot.
        AppInfo appInfo = (AppInfo) adapter.getItem(position);
        appInfo.setChecked(isChecked);
        if (isChecked) {
            appInfo.setLockeIcon(getResources().getDrawable(R.drawable.lock));
        } else {
            appInfo.setLockeIcon(getResources().getDrawable(R.drawable.unlock));
        }
        // add lock state to preference
        sharedPreferences.edit().putBoolean(appInfo.getPkgName() + "_locked", isChecked)
                .commit();
        //if this apk is toolbox all of plugin will locked ,if it unlocked all of plugin unlocked
        if(appInfo.getPkgName().equals("lanbetra.toolbox.full")){
            // Each key follows the "<package>_locked" pattern that queryapps() reads, so any of
            // these plugins that is installed shows the toolbox's state on the next load. Each
            // line commits its own editor, so each write is saved before the next one.
            sharedPreferences.edit().putBoolean("com.lanbetra.shortcuts_plug_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("lanbetra.toolbox.full.plugin.timer_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.voicesetting_plug_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.senorbox_plug_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.permissioncheck_plugn_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.checkadd_plug_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.light_plug_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.compass_plug_in_locked", isChecked)
                    .commit();
            sharedPreferences.edit().putBoolean("com.lanbetra.barcodescan_plug_in_locked", isChecked)
                    .commit();
        }
        // The row icon was already switched in the click handler. setDatas only swaps the
        // adapter's list reference, and here the argument is the list it already holds.
        mListAppInfo_user.set(position, appInfo);
        adapter.setDatas(mListAppInfo_user);
    }

    @Override
    public void onClick(View v) {
    }


    private void update() {
        // doInBackground runs queryapps() off the main thread. onPreExecute and onPostExecute run
        // on the main thread, which is why the dialog and the adapter binding live there.
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog dialog;

            @Override
            protected Void doInBackground(Void... params) {
               queryapps();
                return null;
            }

            @Override
            protected void onPreExecute() {
                this.dialog = new ProgressDialog(UserFragment.this.getActivity());
                this.dialog.setMessage(getString(R.string.loading));
                this.dialog.setIndeterminate(false);
                // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
                this.dialog.setCancelable(false);
                this.dialog.show();
            }

            @Override
            protected void onPostExecute(Void result) {
                // Any Throwable from binding or dismissing is caught and dropped. If user_Data()
                // throws, dismiss() is not reached.
                try {
                    user_Data();
                    dialog.dismiss();
                } catch (Throwable e) {
                }
            }

        }.execute();
    }

    // locked apps first, then by label
    private Comparator<AppInfo> comparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            // Lock state decides the order only when exactly one side is checked. For example, lhs
            // locked and rhs unlocked gives -1, so lhs comes first. When both are locked or both
            // are unlocked, the labels decide.
            if (!lhs.isChecked() || !rhs.isChecked()) {
                if (lhs.isChecked()) {
                    return -1;
                } else if (rhs.isChecked()) {
                    return 1;
                }
            }
            // The Collator uses the default locale, so labels sort in language order rather than
            // by raw char codes. For example, "camera" sorts before "Maps".
            return Collator.getInstance().compare(lhs.getAppLabel(), rhs.getAppLabel());
        }
    };

    /**
     * Runs on the AsyncTask's background thread. It queries the activities that handle MAIN with
     * the LAUNCHER category, sorted by display name, and rebuilds mListAppInfo_user from them.
     * Each entry's lock state is read from preferences.
     */
    private void queryapps() {
        PackageManager pmManager = getContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfolist = pmManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(resolveinfolist,
                new ResolveInfo.DisplayNameComparator(pmManager));

        // When the list has not been created, the method returns without changing anything.
        // onCreateView creates the list before it calls update().
        if (mListAppInfo_user == null) {
            return;
        }
        // The list is cleared before it is refilled, so a repeated load does not add the same rows
        // twice.
        mListAppInfo_user.clear();
        // A package with several launcher activities gives one row per activity, and all of those
        // rows share one "<package>_locked" preference.
        for (ResolveInfo resolveinfo : resolveinfolist) {

            String packagename = resolveinfo.activityInfo.packageName;
            // Rows for this plugin's own package are skipped, so it never appears in its own list.
            if (packagename.equals("com.lanbetra.applock_plug_in"))
                continue;
            String activityname = resolveinfo.activityInfo.name;
            String lable = resolveinfo.loadLabel(pmManager).toString();
            resolveinfo.loadIcon(pmManager);

            AppInfo appInfo = new AppInfo();
            appInfo.setIconUri("package://" + packagename);
            appInfo.setAppLabel(lable);
            appInfo.setAppName(activityname);
            appInfo.setPkgName(packagename);

            // A missing key defaults to false, so an app that was never toggled shows as unlocked.
            boolean locked = sharedPreferences.getBoolean(packagename + "_locked",
                    false);
            appInfo.setChecked(locked);
            if (locked) {
                appInfo.setLockeIcon(getResources().getDrawable(R.drawable.lock));
            } else {
                appInfo.setLockeIcon(getResources().getDrawable(R.drawable.unlock));
            }
            Intent luanchIntent = new Intent();
            // The explicit component points at the exact launcher activity that was resolved, not
            // just the package.
            luanchIntent.setComponent(new ComponentName(packagename, activityname));
            appInfo.setIntent(luanchIntent);

            // only user (non-system) apps are listed
            if ((resolveinfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                // FLAG_SYSTEM is a single bit, so the masked value is either 0, which keeps the
                // user app, or the flag itself. Re-sorting after each add leaves the list in
                // comparator order, whatever the display-name order above.
                mListAppInfo_user.add(appInfo);
                Collections.sort(mListAppInfo_user, comparator);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearMemoryCache();
    }

    private WindowManager getWindowManager() {
        // Reads the context field directly, so getContext() must have set it before this is
        // called.
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public class BrowseApplicationInfoAdapter1 extends BaseAdapter {
        private List<AppInfo> mlistAppInfos = null;
        LayoutInflater inflater = null;
        OnClickBoxListener listener;
        SharedPreferences sharedPreferences;
        Context context;

        /**
         * init data
         *
         * @param context
         * @param apps
         */
        public BrowseApplicationInfoAdapter1(Context context, List<AppInfo> apps) {
            // Opens the same preferences file as the fragment, named after the context's package.
            sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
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
            // The position doubles as the row id, because rows carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled row is reused only if it carries a ViewHolder tag. Otherwise a new row is
            // inflated and its three child views are looked up once.
            if (view != null && view.getTag() != null) {

                holder = (ViewHolder) view.getTag();
            } else {

                view = inflater.inflate(R.layout.browse_app_item, null);
                holder = new ViewHolder(
                        (ImageView) view.findViewById(R.id.imgApp),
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

            // A new listener is attached on every bind, so a recycled row always acts on the
            // position it shows now.
            View.OnClickListener rowClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // From Android 5.0, until usage access is granted, a tap only opens the usage
                    // access settings, and no toggle happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android 5.0
                        if (!UsageAccessUtil.hasUsageAccess(context)) {
                            Intent mIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                            // The overlay is added one second later, so the hint window is shown
                            // after the settings screen has been launched.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createView();
                                }
                            }, 1000);
                        } else {
                            // isLocked is read before the toggle, and the listener gets the
                            // opposite value. If no listener is set, this whole block is skipped
                            // and the tap does nothing.
                            boolean isLocked = mlistAppInfos.get(position).isChecked();
                            if (listener != null) {
                                if (isLocked) {
                                    BaseTrack.get(getContext()).trackEvent(CAT_STRING, UNLOCK_STRING);
                                    // The icon is switched through the captured holder, because
                                    // OnClickBox changes only the data and does not redraw the
                                    // row.
                                    holder.lock.setImageResource(R.drawable.unlock);

                                    Toast.makeText(
                                            context,
                                            mlistAppInfos.get(position).getAppLabel() + " "
                                                    + context.getResources().getString(R.string.toast_unlock),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    BaseTrack.get(getContext()).trackEvent(CAT_STRING, LOCK_STRING);
                                    holder.lock.setImageResource(R.drawable.lock);
                                    Toast.makeText(
                                            context,
                                            mlistAppInfos.get(position).getAppLabel() + " "
                                                    + context.getResources().getString(R.string.toast_lock),
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (listener != null) {
                                    listener.OnClickBox(position, !isLocked);
                                }
                            }
                        }
                    } else {
                        // Below Android 5.0 the same toggle runs without any usage access check.
                        boolean isLocked = mlistAppInfos.get(position).isChecked();
                        if (listener != null) {
                            if (isLocked) {
                                BaseTrack.get(getContext()).trackEvent(CAT_STRING, UNLOCK_STRING);
                                holder.lock.setImageResource(R.drawable.unlock);
                                Toast.makeText(
                                        context,
                                        mlistAppInfos.get(position).getAppLabel() + " "
                                                + context.getResources().getString(R.string.toast_unlock),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                BaseTrack.get(getContext()).trackEvent(CAT_STRING, LOCK_STRING);
                                holder.lock.setImageResource(R.drawable.lock);
                                Toast.makeText(
                                        context,
                                        mlistAppInfos.get(position).getAppLabel() + " "
                                                + context.getResources().getString(R.string.toast_lock),
                                        Toast.LENGTH_SHORT).show();
                            }
                            if (listener != null) {
                                listener.OnClickBox(position, !isLocked);
                            }
                        }
                    }

                }
            };
            view.setOnClickListener(rowClickListener);
            view.setTag(holder);
            return view;
        }

        public class ViewHolder {
            ImageView appIconImageView;// showing Icon
            TextView tvAppLableTextView;// showing lable
            ImageView lock;

            public ViewHolder(ImageView appIconImageView, TextView tvAppLableTextView, ImageView lock) {
                this.appIconImageView = appIconImageView;
                this.tvAppLableTextView = tvAppLableTextView;
                this.lock = lock;
            }
        }

        public void setOnClickBoxListener(OnClickBoxListener onClickBoxListener) {
            listener = onClickBoxListener;
        }
    }

    /**
     * Logs every key action and finishes the hosting activity when HOME is pressed down. Returning
     * false leaves the event unconsumed, so normal key handling continues.
     */
    View.OnKeyListener homelistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i("APPLOCK", "APPLOCK::" + event.getAction());
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }

            return false;
        }
    };

    public void createView() {

        // Places the hint overlay full screen over other apps, so it sits above the usage access
        // settings screen. The size and type given to the constructor are replaced by the
        // assignments below.
        final WindowManager wm = getWindowManager();
        // create win params
        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                1024, 1024, 2043,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        // Android 8.0 and later take TYPE_APPLICATION_OVERLAY, and earlier versions use
        // TYPE_PHONE. Both need the permission to draw over other apps.
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // FLAG_NOT_FOCUSABLE sends key events such as Back to the window underneath, while the
        // overlay still receives taps.
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // xy
        wmParams.x = 0;
        wmParams.y = 0;

        // width&height
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        //add hide applock_accessibility_window
        wmParams.format = PixelFormat.RGBA_8888;
        // Tapping anywhere on the overlay removes it. If it was already removed, removeView
        // throws, and the exception is caught and logged.
        View.OnClickListener windowHideListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    wm.removeView(applock_accessibility_window);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        applock_accessibility_window.setOnClickListener(windowHideListener);
        wm.addView(applock_accessibility_window, wmParams);
    }

    public void removeTipsWindows() {

        // Removal waits 500 ms after onResume. On a resume with no overlay shown, removeView
        // throws because the view is not attached, and that exception is caught and logged.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    getWindowManager().removeView(applock_accessibility_window);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }
}
