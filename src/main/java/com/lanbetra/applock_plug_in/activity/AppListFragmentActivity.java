/*
 * Shows installed apps in two lists whose rows toggle locks, with a search filter, a tip card and
 * a settings button that walks the user through missing permissions. onCreate shows a blocking
 * progress dialog and registers with the CacheManager singleton. When the manager calls
 * onAppsLoaded, the activity takes the recommended and pinned lists, builds AppListAdapter and
 * dismisses the dialog. recommendedApps and pinnedApps keep the full lists, while the adapter's
 * recommendApps and otherApps are swapped for filtered copies during search and restored by
 * exitSearch. Lock toggles are written through the manager's appDao and preferences, then
 * updateTipView recounts locked apps and refreshes the adapter.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.util.ui.track.BaseTrack;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.c.ChangeListener;
import com.lanbetra.applock_plug_in.global.AppConstants;
import com.lanbetra.applock_plug_in.util.LogUtil;
import com.lanbetra.applock_plug_in.util.PermissionUtil;
import com.lanbetra.applock_plug_in.util.Toaster;
import com.lanbetra.applock_plug_in.util.UsageAccessUtil;
import com.lanbetra.applock_plug_in.view.CommonClearEditText;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists installed apps in two groups, recommended apps (adapter.recommendApps) and other apps
 * (adapter.otherApps). The user can toggle locks, filter by label and open permission settings. It
 * registers with CacheManager as a ChangeListener, and the lists only exist once onAppsLoaded has
 * run.
 */
public class AppListFragmentActivity extends BaseTitlebarFragmentActivity implements View.OnClickListener, ChangeListener {
    /**
     * Kept invisible from onCreate until onAppsLoaded makes it visible.
     */
    private RecyclerView recyclerView;
    /**
     * Null until onAppsLoaded; toggleLock, updateTipView, filterApps and exitSearch all
     * dereference it, so they rely on loading having finished.
     */
    private AppListAdapter adapter;
    /**
     * Its visibility is what onBackPressed uses to decide whether search mode is active.
     */
    public LinearLayout searchLayout;
    private LinearLayout titleBar;
    private RelativeLayout recommendCard;
    /**
     * Set by the search button and cleared by exitSearch; while true, updateTipView keeps the
     * recommend card hidden.
     */
    boolean searching = false;
    private InputMethodManager imm;
    private CommonClearEditText filterEdit;
    private TextView tipSummary, tipSummary2, tipDesc;
    /**
     * Private preferences named after the package; holds the "quesion_ans" entry read by
     * updateTipView and the "<package>_locked" flags cleared on unlock.
     */
    protected SharedPreferences prefs;
    /**
     * Shown in onCreate, then dismissed and set to null in onAppsLoaded.
     */
    protected ProgressDialog progressDialog;
    /**
     * Singleton assigned in onCreate; its comparator orders both lists whenever full lists are
     * restored.
     */
    protected CacheManager lockManager;
    private boolean hasPermission;
    /**
     * Full, unfiltered lists; the adapter gets either these or filtered copies built from them.
     */
    ArrayList recommendedApps = new ArrayList();
    ArrayList pinnedApps = new ArrayList();
    protected boolean pending = false;
    /**
     * Category and action strings passed to BaseTrack.trackEvent when a lock is toggled.
     */
    private final String categoryUser = "User";
    private final String actionLock = "lock";
    private final String actionUnlock = "unlock";

    /**
     * Returns the system window service, which onClick uses to add the overlay hint window.
     */
    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /**
     * Hint window added over the usage-access settings screen; once non-null, each onResume posts
     * AppListOverlayRunnable.
     */
    RelativeLayout overlayView;

    @Override
    public void onClick(View v) {
        // Routes every click in the screen, including lock rows and the search back button, by
        // view id.
        int vId = v.getId();
        // Missing permissions are handled in a fixed order: overlay on API 23+, then usage access
        // on API 22+, and only when neither is missing does it open SecurityissueActivity.
        if (vId == R.id.titlebar_setting_ll) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                try {
                    // One device brand goes through PermissionUtil, all others get the
                    // overlay-permission screen scoped to this package by the "package:" URI; any
                    // exception is swallowed, so the click then does nothing more.
                    if ("htc".equalsIgnoreCase(Build.BRAND)) {
                        PermissionUtil.requestOverlayPermission(getApplicationContext(), getPackageName());
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !UsageAccessUtil.hasUsageAccess(this)) {
                // Opens the usage-access settings screen as a new task, then places a full-screen
                // hint window on top of it.
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                try {
                    // Blocks the calling thread for one second before the hint window is built.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                try {
                    final LayoutInflater inflater = LayoutInflater.from(AppListFragmentActivity.this);
                    overlayView = (RelativeLayout) inflater.inflate(R.layout.applock_accessibility_window, null);
                    // The type, size and format given here are all replaced below, so of the
                    // constructor's arguments only FLAG_LAYOUT_IN_SCREEN remains.
                    WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(1024, 1024, 2043, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                    // API 26+ accepts only TYPE_APPLICATION_OVERLAY for app overlay windows; older
                    // versions use TYPE_PHONE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    // Not focusable, so the window does not take key input focus from the settings
                    // screen beneath it.
                    mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    mLayoutParams.x = 0;
                    mLayoutParams.y = 0;
                    mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    mLayoutParams.format = PixelFormat.RGBA_8888;
                    // Taps on the hint window are handled by AppListOverlayClickListener.
                    AppListOverlayClickListener clickListener = new AppListOverlayClickListener(AppListFragmentActivity.this);
                    overlayView.setOnClickListener(clickListener);
                    // overlayView is assigned before this call, so even if addView throws,
                    // onResume still sees it as non-null.
                    getWindowManager().addView(overlayView, mLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(new Intent(this, SecurityissueActivity.class));
            }
        } else if (vId == R.id.titlebar_back_ll) {
            finish();
        } else if (vId == R.id.lock_setting_tv) {
            Intent intent = new Intent();
            intent.setClass(AppListFragmentActivity.this, QuestionActivity.class);
            // Request code 0 pairs with onActivityResult, which finishes this activity when the
            // question screen returns RESULT_OK.
            startActivityForResult(intent, 0);
        } else if (vId == R.id.lock_ll) {
            // Each lock row carries its adapter position as an Integer tag, unboxed here.
            int pos = (int) v.getTag();
            toggleLock(pos);
            // Refreshes the tip card so its locked-app count includes the change.
            updateTipView();
        } else if (vId == R.id.titlebar_search_ll) {
            // Entering search clears the filter text, replaces the title bar with the search bar,
            // hides the card, focuses the edit box and toggles the soft keyboard.
            searching = true;
            filterEdit.setText("");
            searchLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            recommendCard.setVisibility(View.GONE);
            View searchBack = searchLayout.findViewById(R.id.search_back_ll);
            searchBack.setOnClickListener(this);
            filterEdit.setFocusable(true);
            filterEdit.setFocusableInTouchMode(true);
            filterEdit.requestFocus();
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (vId == R.id.search_back_ll) {
            exitSearch();
        }
    }

    /**
     * Toggle lock state
     */
    private void toggleLock(int pos) {
        // A position with no AppInfo leaves everything unchanged.
        AppInfo appInfo = adapter.getAppInfo(pos);
        if (appInfo != null) {
            // The state is flipped first and then read back, so lockState is the new state.
            appInfo.setLocked(!appInfo.isLocked());
            boolean lockState = appInfo.isLocked();
            if (lockState) {
                // Locking stamps the current time and inserts the app through the manager's
                // appDao.
                appInfo.lockTime = System.currentTimeMillis();
                CacheManager lockManager = CacheManager.getInstance(getApplicationContext());
                lockManager.appDao.insertApp(appInfo);
                BaseTrack.get(getApplicationContext()).trackEvent(categoryUser, actionLock);
                Toaster.makeText(AppListFragmentActivity.this, appInfo.getLabel() + " " + getResources().getString(R.string.toast_lock)).show();
            } else {
                CacheManager lockManager = CacheManager.getInstance(getApplicationContext());
                // Unlocking deletes the row by package and writes "<package>_locked" as false with
                // commit, which writes synchronously; for example, package "a.b" gets key
                // "a.b_locked".
                lockManager.appDao.deleteByPackage(appInfo.packageName);
                prefs.edit().putBoolean(appInfo.packageName + "_locked", false).commit();
                BaseTrack.get(getApplicationContext()).trackEvent(categoryUser, actionUnlock);
                Toaster.makeText(AppListFragmentActivity.this, appInfo.getLabel() + " " + getResources().getString(R.string.toast_unlock)).show();
            }
            // Locking this app also locks or unlocks its related packages
            if (appInfo.packageName.equals("lanbetra.toolbox.full")) {
                // Applies the same new state to every entry of AppConstants.TOOLBOX_PACKAGES:
                // fresh rows with appType 1 on lock, delete plus cleared flag on unlock.
                int count = AppConstants.TOOLBOX_PACKAGES.length;
                final CacheManager lockManager = CacheManager.getInstance(getApplicationContext());
                for (int j = 0; j < count; j++) {
                    if (lockState) {
                        AppInfo companionApp = new AppInfo();
                        companionApp.appType = 1;
                        companionApp.lockTime = System.currentTimeMillis();
                        companionApp.packageName = AppConstants.TOOLBOX_PACKAGES[j];
                        lockManager.appDao.insertApp(companionApp);
                    } else {
                        lockManager.appDao.deleteByPackage(AppConstants.TOOLBOX_PACKAGES[j]);
                        prefs.edit().putBoolean(AppConstants.TOOLBOX_PACKAGES[j] + "_locked", false).commit();
                    }
                }
            }
        }
    }

    /**
     * Exit search mode
     */
    private void exitSearch() {
        // Clearing the text fires the search watcher before the full lists are put back below.
        searching = false;
        filterEdit.setText("");
        imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
        searchLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        // Re-sorts the full lists with the manager's comparator and restores them into the
        // adapter; updateTipView then notifies the adapter.
        Collections.sort(recommendedApps, lockManager.comparator);
        Collections.sort(pinnedApps, lockManager.comparator);
        adapter.recommendApps = recommendedApps;
        adapter.otherApps = pinnedApps;
        updateTipView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        // Sets the title to the app name; this must follow setContentView, since the title view is
        // looked up by id.
        initTitle();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_app);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setVisibility(View.INVISIBLE);
        progressDialog = new ProgressDialog(AppListFragmentActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Not cancelable, so the screen stays blocked until onAppsLoaded dismisses it.
        progressDialog.show();

        findViewById(R.id.titlebar_search_ll).setOnClickListener(this);
        findViewById(R.id.titlebar_setting_ll).setOnClickListener(this);
        findViewById(R.id.titlebar_back_ll).setOnClickListener(this);
        if (this != null && !isFinishing()) {
            // The listener is added before init, so a load that finishes during init can still
            // reach onAppsLoaded.
            lockManager = CacheManager.getInstance(getApplicationContext());
            lockManager.addListener(this);
            lockManager.init(getApplicationContext());
        }
        tipSummary = (TextView) findViewById(R.id.tip_summary_tv);
        tipSummary2 = (TextView) findViewById(R.id.tip_summary_tv_2);
        tipDesc = (TextView) findViewById(R.id.tip_desc_tv);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Search views
        searchLayout = (LinearLayout) findViewById(R.id.ll_uninstall_search);
        titleBar = (LinearLayout) findViewById(R.id.ll_titlebar);
        recommendCard = (RelativeLayout) findViewById(R.id.recommend_card_rl);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        filterEdit = (CommonClearEditText) findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(searchWatcher);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to true when the intent has no "isHasPermission" extra.
            hasPermission = intent.getBooleanExtra("isHasPermission", true);
        }
        filterEdit.setOnClickListener(new AppListSearchClickListener(this));
        recyclerView.addOnScrollListener(new AppListScrollListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the manager's listeners, so the singleton no longer calls onAppsLoaded on this
        // destroyed activity.
        lockManager.clearListeners();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (overlayView != null) {
            // When a hint window was added, AppListOverlayRunnable runs 500 ms after every resume.
            new Handler().postDelayed(new AppListOverlayRunnable(this), 500);
            LogUtil.log(" AppListFragmentActivity removeTipsWindows");

        }
        // Without the permissions PermissionUtil checks, the user is sent to Splash and this
        // screen closes.
        if (!PermissionUtil.hasPermission(getApplicationContext())) {
            startActivity(new Intent(this, Splash.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start posts AppListServiceRunnable to run 1200 ms later.
        new Handler().postDelayed(new AppListServiceRunnable(this), 1200);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Update tip card view
     */
    void updateTipView() {
        // An empty answer shows the setup prompts and hides the summaries; otherwise the card
        // counts locked apps across both adapter lists.
        String ansString = prefs.getString("quesion_ans", "");
        if (TextUtils.isEmpty(ansString)) {
            tipSummary.setVisibility(View.GONE);
            tipSummary2.setVisibility(View.GONE);
            tipDesc.setVisibility(View.GONE);
            (findViewById(R.id.tip_setting_tv)).setVisibility(View.VISIBLE);
            (findViewById(R.id.lock_setting_tv)).setVisibility(View.VISIBLE);
            (findViewById(R.id.lock_setting_tv)).setOnClickListener(this);
            if (searching) {
                recommendCard.setVisibility(View.GONE);
            } else {
                recommendCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (searching) {
                recommendCard.setVisibility(View.GONE);
            } else {
                // The count covers whatever lists the adapter holds; with 3 locked apps the
                // description is formatted with 3, and with 0 only tipSummary2 is shown.
                int count = 0;
                ArrayList recommendApps = adapter.getRecommendApps();
                ArrayList otherApps = adapter.getOtherApps();
                for (AppInfo appInfo : (ArrayList<AppInfo>) recommendApps) {
                    if (appInfo.isLocked()) {
                        count++;
                    }
                }
                for (AppInfo appInfo : (ArrayList<AppInfo>) otherApps) {
                    if (appInfo.isLocked()) {
                        count++;
                    }
                }
                (findViewById(R.id.lock_setting_tv)).setVisibility(View.GONE);
                (findViewById(R.id.tip_setting_tv)).setVisibility(View.GONE);
                tipSummary.setText(R.string.protect_your_privacy_summary);
                if (count > 0) {
                    tipDesc.setText(getString(R.string.protect_your_privacy_desc, count));
                    tipDesc.setVisibility(View.VISIBLE);
                    tipSummary.setVisibility(View.VISIBLE);
                    tipSummary2.setVisibility(View.GONE);
                } else {
                    tipDesc.setVisibility(View.GONE);
                    tipSummary.setVisibility(View.GONE);
                    tipSummary2.setVisibility(View.VISIBLE);
                }
                recommendCard.setVisibility(View.VISIBLE);
            }
        }
        // Always refreshes the list, since lock state or the list contents may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Search filter
     */
    public final void filterApps(String key) {
        // For an empty key the full sorted lists are restored, and the loop below still runs:
        // every label contains "", so the filtered copies hold all apps.
        if (TextUtils.isEmpty(key)) {
            Collections.sort(recommendedApps, lockManager.comparator);
            Collections.sort(pinnedApps, lockManager.comparator);
            adapter.recommendApps = recommendedApps;
            adapter.otherApps = pinnedApps;
            updateTipView();
        }
        ArrayList filteredRecommendedApps = new ArrayList();
        ArrayList filteredPinnedApps = new ArrayList();
        if (recommendedApps != null && recommendedApps.size() > 0) {
            for (AppInfo appInfo : (ArrayList<AppInfo>) recommendedApps) {
                // Matching is a case-insensitive substring test; key "MA" keeps labels such as
                // "Maps" and "Gmail".
                if (appInfo.getLabel().toLowerCase().contains(key.toLowerCase())) {
                    filteredRecommendedApps.add(appInfo);
                }
            }
        }
        if (pinnedApps != null && pinnedApps.size() > 0) {
            for (AppInfo appInfo : (ArrayList<AppInfo>) pinnedApps) {
                if (appInfo.getLabel().toLowerCase().contains(key.toLowerCase())) {
                    filteredPinnedApps.add(appInfo);
                }
            }
        }
        // Only the adapter's lists are replaced; recommendedApps and pinnedApps keep the full sets
        // for the next filter.
        adapter.recommendApps = filteredRecommendedApps;
        adapter.otherApps = filteredPinnedApps;
        adapter.notifyDataSetChanged();
    }

    /**
     * Called when the app lists have been loaded
     */
    @Override
    public final void onAppsLoaded() {
        // A finishing activity skips building the adapter and only closes the dialog.
        if (this != null && !isFinishing()) {
            recyclerView.setVisibility(View.VISIBLE);
            // Both lists come from the CacheManager singleton and become the full lists that
            // search later filters.
            this.recommendedApps = CacheManager.getInstance(getApplicationContext()).getRecommendedApps();
            this.pinnedApps = CacheManager.getInstance(getApplicationContext()).getPinnedApps();
            adapter = new AppListAdapter(this, recommendedApps, pinnedApps);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            updateTipView();
        } else if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulling the dialog lets onDestroy skip it later.
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the search bar is visible, back leaves search mode instead of closing the screen.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Built during field initialization with this activity and attached to filterEdit in onCreate.
     */
    private TextWatcher searchWatcher = new AppListSearchTextWatcher(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
