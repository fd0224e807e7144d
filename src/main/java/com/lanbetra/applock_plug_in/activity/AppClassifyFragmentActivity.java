/*
 * Hosts a two-tab list of apps, with user and system tabs in a ViewPager switched by radio
 * buttons, plus a recommendation card above the tabs and a search mode that swaps the title bar
 * for a filter field. refreshTipViews picks the card's content from the "quesion_ans" preference
 * and from the locked counts that CacheManager reports. The card is rebuilt each time search ends.
 * Entering and leaving search keep the searching flag, the "search_app" preference and view
 * visibility in step, and leaving search also sends the local "com.applock.applist.refresh"
 * broadcast. The settings button leads through overlay and usage-access permission screens before
 * opening SecurityissueActivity, and onResume goes back to Splash when PermissionUtil reports no
 * permission.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.adapter.UserSystemTabsAdapter;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.util.LogUtil;
import com.lanbetra.applock_plug_in.util.PermissionUtil;
import com.lanbetra.applock_plug_in.util.UsageAccessUtil;
import com.lanbetra.applock_plug_in.view.CommonClearEditText;

import java.util.ArrayList;

/**
 * 应用列表
 */
public class AppClassifyFragmentActivity extends BaseTitlebarFragmentActivity implements View.OnClickListener {

    /**
     * Local receiver for "com.applock.applist.updatetopview" and "broadcast_app_search"; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver appChangeReceiver;
    private InputMethodManager inputMethodManager;

    private CommonClearEditText filterEdit;
    private RadioGroup typeRadioGroup;
    RadioButton userAppRadio;

    RadioButton systemAppRadio;

    ViewPager tabPager;

    protected SharedPreferences prefs;
    /**
     * Overlay view that the settings button builds on the usage-access path; once it is non-null,
     * onResume schedules AppClassifyOverlayRunnable.
     */
    RelativeLayout tipsWindowView;

    LocalBroadcastManager localBroadcastManager;
    /**
     * Read from the "isHasPermission" extra, which defaults to true when the extra is absent.
     */
    private boolean hasPermission;

    /**
     * True from opening search in the title bar until exitSearch runs; refreshTipViews hides the
     * recommendation card while it is set.
     */
    private boolean searching = false;

    protected boolean pendingRefresh = false;

    protected CacheManager lockManager;

    public LinearLayout searchLayout;
    private LinearLayout titlebarLayout;

    TextView summaryText;
    TextView summaryTextAlt;
    TextView descText;
    RelativeLayout recommendCard;

    /**
     * Undoes each step of search entry in onClick. searching must be reset before refreshTipViews
     * runs, or the card would stay hidden.
     */
    private void exitSearch() {
        searching = false;
        this.filterEdit.setText("");
        this.inputMethodManager.hideSoftInputFromWindow(this.filterEdit.getWindowToken(), 0);
        this.searchLayout.setVisibility(View.GONE);
        this.titlebarLayout.setVisibility(View.VISIBLE);
        AppClassifyFragmentActivity.this.refreshTipViews();
        // Lets local listeners of this action reload once the filter has been cleared.
        this.localBroadcastManager.sendBroadcast(new Intent(
                "com.applock.applist.refresh"));
        // commit writes synchronously, so the flag is stored before this method returns.
        prefs.edit().putBoolean("search_app", false).commit();
    }

    /**
     * Chooses between two card states. When "quesion_ans" is empty, the summary and description
     * texts are hidden and the setup prompts are shown. Otherwise the prompts are hidden and the
     * text reflects how many recommended and pinned apps are locked. In both states the card is
     * hidden while searching.
     */
    void refreshTipViews() {
        if (TextUtils.isEmpty(prefs.getString("quesion_ans", ""))) {
            summaryText.setVisibility(View.GONE);
            summaryTextAlt.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);

            findViewById(R.id.tip_setting_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.lock_setting_tv).setVisibility(View.VISIBLE);
            // The setup prompt goes through onClick, which starts QuestionActivity with request
            // code 0.
            findViewById(R.id.lock_setting_tv).setOnClickListener(this);

            if (searching) {
                recommendCard.setVisibility(View.GONE);
            } else {
                recommendCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (searching) {
                recommendCard.setVisibility(View.GONE);
            } else {
                ArrayList<AppInfo> recommendLists = CacheManager
                        .getInstance(AppClassifyFragmentActivity.this)
                        .getRecommendedApps();
                ArrayList<AppInfo> pinnedLists = CacheManager
                        .getInstance(AppClassifyFragmentActivity.this)
                        .getPinnedApps();
                // Example: two locked recommended apps and one locked pinned app give count 3,
                // which is formatted into protect_your_privacy_desc.
                int count = 0;
                for (AppInfo applockData : recommendLists) {
                    if (applockData.isLocked())
                        count++;
                }
                for (AppInfo applockData : pinnedLists) {
                    if (applockData.isLocked())
                        count++;
                }

                findViewById(R.id.lock_setting_tv).setVisibility(View.GONE);
                findViewById(R.id.tip_setting_tv).setVisibility(View.GONE);
                summaryText.setText(R.string.protect_your_privacy_summary);

                // With count 0, the single alternative summary replaces both the summary and the
                // description.
                if (count > 0) {
                    descText.setText(this.getString(R.string.protect_your_privacy_desc, count));
                    descText.setVisibility(View.VISIBLE);
                    summaryText.setVisibility(View.VISIBLE);
                    summaryTextAlt.setVisibility(View.GONE);
                } else {
                    descText.setVisibility(View.GONE);
                    summaryText.setVisibility(View.GONE);
                    summaryTextAlt.setVisibility(View.VISIBLE);
                }
                recommendCard.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public WindowManager getWindowManager() {
        // Returns the WINDOW_SERVICE system service, which onClick uses to add the overlay view.
        return (WindowManager) this.getSystemService(WINDOW_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 belongs to the QuestionActivity started from the setup prompt; a
        // RESULT_OK from it closes this activity as well.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the search bar is showing, back only leaves search mode, and a second back takes
        // the default path.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            AppClassifyFragmentActivity.this.exitSearch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // tips button
        if (view.getId() == R.id.titlebar_setting_ll) {
            // Checks run in order: overlay permission first (API 23 and up), then usage access
            // (API 22 and up). SecurityissueActivity opens only when neither check branches away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                try {
                    // On devices whose brand matches this name, ignoring case, the request goes
                    // through PermissionUtil instead of the system overlay settings screen. Any
                    // exception here is swallowed and the click does nothing more.
                    if ("htc".equalsIgnoreCase(Build.BRAND)) {
                        PermissionUtil.requestOverlayPermission(getApplicationContext(),
                                getPackageName());
                        return;
                    }
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !UsageAccessUtil.hasUsageAccess(this)) {
                Intent startSetting = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startSetting);
                try {
                    // Waits one second on this thread after starting the settings screen and
                    // before adding the overlay; an interrupt just ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                try {
                    tipsWindowView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.applock_accessibility_window, null);
                    // The size and window type passed here are replaced by the assignments below,
                    // so the final window fills the screen from the top-left corner.
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            1024, 1024, 2043
                            , WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                    // TYPE_APPLICATION_OVERLAY is required for overlay windows from API 26; older
                    // versions use TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    // Not focusable, so key input goes to the window behind the overlay.
                    params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.x = 0;
                    params.y = 0;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.format = PixelFormat.RGBA_8888;
                    AppClassifyOverlayClickListener clickListener = new AppClassifyOverlayClickListener(AppClassifyFragmentActivity.this);
                    tipsWindowView.setOnClickListener(clickListener);
                    // If adding the view throws, the exception is only printed and tipsWindowView
                    // stays assigned, so onResume still schedules its runnable.
                    getWindowManager().addView(tipsWindowView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            startActivity(new Intent(this, SecurityissueActivity.class));
            return;
        }

        if (view.getId() == R.id.titlebar_back_ll) {
            finish();
            return;
        }

        if (view.getId() == R.id.lock_setting_tv) {
            Intent intent = new Intent();
            intent.setClass(this, QuestionActivity.class);
            startActivityForResult(intent, 0);
            return;
        }

        //search button
        if (view.getId() == R.id.titlebar_search_ll) {
            // Search entry hides the title bar and the card, focuses the field and shows the
            // keyboard; exitSearch reverses each of these steps.
            searching = true;
            this.filterEdit.setText("");
            this.searchLayout.setVisibility(View.VISIBLE);
            this.titlebarLayout.setVisibility(View.GONE);
            recommendCard.setVisibility(View.GONE);
            // The search back button gets its listener only here, each time search is entered.
            this.searchLayout.findViewById(R.id.search_back_ll).setOnClickListener(this);
            this.filterEdit.setFocusable(true);
            this.filterEdit.setFocusableInTouchMode(true);
            this.filterEdit.requestFocus();
            this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            prefs.edit().putBoolean("search_app", true).commit();
            return;
        }

        if (view.getId() == R.id.search_back_ll) {
            exitSearch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_classify_list);

        initTitle();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        findViewById(R.id.titlebar_search_ll).setOnClickListener(this);
        findViewById(R.id.titlebar_setting_ll).setOnClickListener(this);
        findViewById(R.id.titlebar_back_ll).setOnClickListener(this);
        summaryText = (TextView) findViewById(R.id.tip_summary_tv);
        summaryTextAlt = (TextView) findViewById(R.id.tip_summary_tv_2);
        descText = (TextView) findViewById(R.id.tip_desc_tv);

        typeRadioGroup = (RadioGroup) findViewById(R.id.rg_type_app);
        userAppRadio = (RadioButton) findViewById(R.id.rb_user_app);
        systemAppRadio = (RadioButton) findViewById(R.id.rb_system_app);
        tabPager = (ViewPager) findViewById(R.id.vp_lock_app);

        // Private preferences file named after the package; it holds "quesion_ans" and
        // "search_app".
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        searchLayout = (LinearLayout) findViewById(R.id.ll_uninstall_search);
        titlebarLayout = (LinearLayout) findViewById(R.id.ll_titlebar);
        recommendCard = (RelativeLayout) findViewById(R.id.recommend_card_rl);

        this.inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        filterEdit = (CommonClearEditText) findViewById(R.id.filter_edit);
        // searchWatcher is a field initialiser, so it already exists when onCreate attaches it
        // here.
        filterEdit.addTextChangedListener(searchWatcher);
        Intent intent = getIntent();
        if (intent != null) {
            hasPermission = intent.getBooleanExtra("isHasPermission", true);
        }
        // Must follow the assignment of prefs, the three text views and recommendCard above,
        // because it dereferences all of them.
        refreshTipViews();

        filterEdit.setOnClickListener(new AppClassifySearchClickListener(AppClassifyFragmentActivity.this));
        userAppRadio.setOnClickListener(new ShowFirstTabClickListener(this));
        systemAppRadio.setOnClickListener(new ShowSecondTabClickListener(this));
        tabPager.addOnPageChangeListener(new AppClassifyPageChangeListener(this));
        // The adapter puts user apps at position 0 and system apps at position 1.
        tabPager.setAdapter(new UserSystemTabsAdapter(AppClassifyFragmentActivity.this.getSupportFragmentManager(), tabPager));

        appChangeReceiver = new AppClassifyReceiver(AppClassifyFragmentActivity.this);
        IntentFilter intentFilter = new IntentFilter("com.applock.applist.updatetopview");
        intentFilter.addAction("broadcast_app_search");
        // Both actions reach the same receiver.
        localBroadcastManager.registerReceiver(appChangeReceiver, intentFilter);
    }

    private TextWatcher searchWatcher = new SearchTextWatcher(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onCreate never got as far as these assignments.
        if (lockManager != null) {
            lockManager.clearListeners();
        }
        if (localBroadcastManager != null && appChangeReceiver != null) {
            localBroadcastManager.unregisterReceiver(appChangeReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending overlay from the usage-access path is handled by AppClassifyOverlayRunnable
        // 500 ms after the activity resumes.
        if (tipsWindowView != null) {
            new Handler().postDelayed(new AppClassifyOverlayRunnable(this), 500);
            LogUtil.log(" AppListFragmentActivity removeTipsWindows");
        }
        // Without the permission that PermissionUtil checks, the user is sent back to Splash and
        // this screen closes.
        if (!PermissionUtil.hasPermission(getApplicationContext())) {
            startActivity(new Intent(this, Splash.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start posts AppClassifyServiceRunnable to run 1200 ms later on the main thread's
        // handler.
        new Handler().postDelayed(new AppClassifyServiceRunnable(AppClassifyFragmentActivity.this), 1200);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
