/*
 * Hosts the lockable app list. onCreateView shows a non-cancelable progress dialog, registers with
 * CacheManager as a ChangeListener and calls its init, and wires up SearchReceiver and
 * SearchScrollListener. onAppsLoaded then pulls both lists from CacheManager, builds the adapter,
 * closes the dialog and broadcasts the locked count. Search broadcasts go to filterApps, which
 * hands the adapter filtered copies. Taps on a row's lock area toggle and store the lock state,
 * then re-sort. refreshList, onClick and updateTopViewCount all use the adapter, so they depend on
 * onAppsLoaded having run.
 */
package com.lanbetra.applock_plug_in.applist;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.global.AppConstants;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.c.ChangeListener;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.util.Toaster;
import base.util.ui.track.BaseTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Shows system and user apps with a lock toggle per row. The systemAppList and userAppList fields keep
 * the full lists, while the adapter may hold filtered subsets during a search.
 */
public final class AppListFragment
        extends BaseFragment
        implements
        View.OnClickListener,
        ChangeListener {

    ArrayList systemAppList = new ArrayList();
    ArrayList userAppList = new ArrayList();
    /**
     * Nulled after it is dismissed in onAppsLoaded, so later code must check for null.
     */
    protected ProgressDialog progressDialog;
    protected SharedPreferences prefs;
    protected CacheManager appLockManager;
    /**
     * Read directly by AppListAdapter; the exact value "user" picks the user list, and any other
     * value picks the system list.
     */
    String filterType;
    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver searchReceiver;
    /**
     * Category and action labels passed to BaseTrack when a row is locked or unlocked.
     */
    private final String userType = "User";
    private final String lockEvent = "lock";
    private final String unlockEvent = "unlock";

    // Broadcasts the number of locked apps so the header view can update.
    private void updateTopViewCount() {
        // Nothing is broadcast unless a non-empty "quesion_ans" preference is stored.
        if (!TextUtils.isEmpty(prefs.getString("quesion_ans", ""))) {
            // Counts over the adapter's lists, which may be filtered; for example 3 locked system
            // apps and 2 locked user apps send count 5.
            ArrayList systemAppList = adapter.getSystemAppList();
            ArrayList userAppList = adapter.getUserAppList();
            int count = 0;
            AppInfo appInfo;
            for (Iterator it = systemAppList.iterator(); it.hasNext(); ) {
                appInfo = (AppInfo) it.next();
                if (appInfo.isLocked()) {
                    count++;
                }
            }
            for (Iterator it = userAppList.iterator(); it.hasNext(); ) {
                appInfo = (AppInfo) it.next();
                if (appInfo.isLocked()) {
                    count++;
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.applock.applist.updatetopview");
            intent.putExtra("count", count);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    void refreshList(boolean resort) {
        // When search_app is set and resort is false, the adapter's current, possibly filtered
        // lists are sorted in place, so the search results stay on screen. Otherwise the full
        // lists are sorted and given back to the adapter, which drops any filter.
        if (prefs.getBoolean("search_app", false)) {
            if (resort) {
                Collections.sort(systemAppList, appLockManager.comparator);
                Collections.sort(userAppList, appLockManager.comparator);
                adapter.systemAppList = systemAppList;
                adapter.userAppList = userAppList;
            } else {
                Collections.sort(adapter.systemAppList, appLockManager.comparator);
                Collections.sort(adapter.userAppList, appLockManager.comparator);
            }
        } else {
            Collections.sort(systemAppList, appLockManager.comparator);
            Collections.sort(userAppList, appLockManager.comparator);
            adapter.systemAppList = systemAppList;
            adapter.userAppList = userAppList;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container.
        View view = inflater.inflate(R.layout.fragment_app_list, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_app);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Stays up until onAppsLoaded dismisses it, or until onPause finds the activity finishing.
        progressDialog.show();
        if (!(getActivity() == null || getActivity().isFinishing())) {
            appLockManager = CacheManager.getInstance(getContext());
            // The listener is added before init, so any change callback raised during init already
            // reaches this fragment.
            appLockManager.addListener(this);
            appLockManager.init(getContext());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The preferences file is named after the package, the same name AppMonitor.init opens, so
        // lock flags written here are visible to the monitor.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        searchReceiver = new SearchReceiver(this);
        // One receiver handles both the search action and the refresh action.
        IntentFilter filter = new IntentFilter("com.applock.applist.search");
        filter.addAction("com.applock.applist.refresh");
        localBroadcastManager.registerReceiver(searchReceiver, filter);
        recyclerView.addOnScrollListener(new SearchScrollListener(this));
        return view;
    }

    public final void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public final void filterApps(String key) {
        // A null or empty key restores the full lists through refreshList(true).
        if (TextUtils.isEmpty(key)) {
            refreshList(true);
        } else {
            ArrayList matchedSystemApps = new ArrayList();
            ArrayList matchedUserApps = new ArrayList();
            if (systemAppList != null && systemAppList.size() > 0) {
                Iterator sys = systemAppList.iterator();
                while (sys.hasNext()) {
                    AppInfo app = (AppInfo) sys.next();
                    // Case-insensitive substring match that keeps the full lists' order; for
                    // example key "ma" matches both "Maps" and "Gmail".
                    if (app.getLabel().toLowerCase().contains(key.toLowerCase())) {
                        matchedSystemApps.add(app);
                    }
                }
            }
            if (userAppList != null && userAppList.size() > 0) {
                Iterator user = userAppList.iterator();
                while (user.hasNext()) {
                    AppInfo app = (AppInfo) user.next();
                    if (app.getLabel().toLowerCase().contains(key.toLowerCase())) {
                        matchedUserApps.add(app);
                    }
                }
            }
            // The adapter gets new lists, while the full lists in the fields stay unchanged for
            // the next search.
            adapter.systemAppList = matchedSystemApps;
            adapter.userAppList = matchedUserApps;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onAppsLoaded() {
        // Each load fetches fresh lists and builds a new adapter, replacing any previous one.
        systemAppList = CacheManager.getInstance(getContext()).getSystemApps();
        userAppList = CacheManager.getInstance(getContext()).getUserApps();
        adapter = new AppListAdapter(this, systemAppList, userAppList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The field is nulled so that onPause() and later loads do not touch a dismissed dialog.
                progressDialog = null;
            }
        }
        updateTopViewCount();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The dialog is dismissed here only when the activity is gone or finishing; a paused but
        // live activity keeps it.
        if ((getActivity() == null || getActivity().isFinishing())) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the lock area of a row is handled, and its tag is the position set in
        // onBindViewHolder.
        if (v.getId() == R.id.lock_ll) {
            int pos = (Integer) v.getTag();
            // getItem reads the list currently shown, so a position from a filtered view maps to
            // the tapped app.
            AppInfo ai = adapter.getItem(pos);
            if (ai != null) {
                // The in-memory flag is flipped first, so bLock holds the new state.
                ai.setLocked(!ai.isLocked());
                boolean bLock = ai.isLocked();
                if (bLock) {
                    ai.lockTime = System.currentTimeMillis();
                    CacheManager appLockManager = CacheManager.getInstance(getContext());
                    appLockManager.appDao.insertApp(ai);
                    BaseTrack.get(getContext()).trackEvent(userType, lockEvent);
                    Toaster.makeText(getActivity(), ai.getLabel() + " " + getResources().getString(R.string.toast_lock)).show();
                } else {
                    // Unlocking deletes the DAO row and also clears the per-package "_locked"
                    // preference, which MonitorTask checks when the cache does not report the
                    // package as locked.
                    CacheManager.getInstance(getActivity()).appDao.deleteByPackage(ai.packageName);
                    prefs.edit().putBoolean(ai.packageName + "_locked", false).commit();
                    BaseTrack.get(getActivity()).trackEvent(userType, unlockEvent);
                    Toaster.makeText(getActivity(), ai.getLabel() + " " + getResources().getString(R.string.toast_unlock)).show();
                }

                // The toolbox app locks and unlocks its companion packages together with itself.
                if (ai.packageName.equals("lanbetra.toolbox.full")) {
                    // Each companion package gets its own DAO row of appType 1 when locking, and
                    // has its row and "_locked" flag cleared when unlocking.
                    int count = AppConstants.TOOLBOX_PACKAGES.length;
                    CacheManager cacheManager = CacheManager.getInstance(getActivity());
                    for (int i = 0; i < count; i++) {
                        if (bLock) {
                            AppInfo newApp = new AppInfo();
                            newApp.appType = 1;
                            newApp.lockTime = System.currentTimeMillis();
                            newApp.packageName = AppConstants.TOOLBOX_PACKAGES[i];
                            cacheManager.appDao.insertApp(newApp);
                        } else {
                            cacheManager.appDao.deleteByPackage(AppConstants.TOOLBOX_PACKAGES[i]);
                            prefs.edit().putBoolean(AppConstants.TOOLBOX_PACKAGES[i] + "_locked", false).commit();
                        }
                    }
                }
            }
            // refreshList(false) keeps a search's filtered view while re-sorting by the new lock
            // state.
            refreshList(false);
            // The count is skipped during a search because the adapter lists are filtered and
            // would undercount.
            if (!prefs.getBoolean("search_app", false)) {
                updateTopViewCount();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The check covers the case where onCreateView() never registered the receiver.
        super.onDestroy();
        if (!(localBroadcastManager == null || searchReceiver == null)) {
            localBroadcastManager.unregisterReceiver(searchReceiver);
        }
    }
}
