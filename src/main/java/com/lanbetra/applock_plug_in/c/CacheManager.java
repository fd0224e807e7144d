/*
 * Keeps a process-wide cache of launchable apps split into pinned, recommended, system and user
 * lists, plus an in-memory list of locked package names. init or initLockAll creates a
 * CacheHandler on the main looper and then starts a LoadThread, which runs loadApps off the main
 * thread. loadApps builds fresh lists, publishes them and posts message 1; the handler then
 * reloads lockedPackages from AppLockDao and calls onAppsLoaded on each registered ChangeListener.
 * The first scan reads lock flags from SharedPreferences and copies them into the database; later
 * scans read the database.
 */
package com.lanbetra.applock_plug_in.c;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.e.AppLockDao;
import com.lanbetra.applock_plug_in.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CacheManager {
    private static CacheManager instance = null;
    /**
     * Shared monitor for the add, remove, check and clear methods that touch lockedPackages.
     */
    public static final byte[] LOCK = new byte[0];
    static final String TAG = CacheManager.class.getSimpleName();

    /**
     * Matched by substring in isSpecialPackage, so short entries such as gallery or messaging
     * match any package name containing them.
     */
    public static final String[] SPECIAL_PACKAGES = new String[]{
            "com.instagram.android", "com.android.mms", "gallery3d", "gallery",
            "messaging", "com.android.email", "com.google.android.gm",
            "com.google.android.apps.photos"};

    /**
     * loaded is false while loadApps runs and true once it has published. loading stops startLoad
     * from starting a second thread until LoadThread resets it.
     */
    boolean loaded;
    boolean loading = false;

    /**
     * volatile so the main thread sees the new list references that loadApps assigns from the load
     * thread.
     */
    volatile ArrayList pinnedApps;
    volatile ArrayList recommendedApps;
    volatile ArrayList userApps;
    volatile ArrayList systemApps;

    Context context;
    public Comparator comparator = new AppComparator(this);

    List listeners;
    /**
     * Package names read from the database at construction and again on each handler message 1;
     * isLockedPackage checks against this list.
     */
    List lockedPackages;
    /**
     * Set by init or initLockAll; loadApps posts to it when done, so it must exist before a load
     * starts.
     */
    Handler handler;

    public AppLockDao appDao;

    private CacheManager(Context context) {
        this.context = context;
        pinnedApps = new ArrayList();
        systemApps = new ArrayList();
        recommendedApps = new ArrayList();
        userApps = new ArrayList();
        appDao = new AppLockDao(this.context);
        // Seeds the locked list before any load, so isLockedPackage can answer right after
        // getInstance.
        lockedPackages = appDao.queryPackageNames();
    }

    /**
     * Linear search by exact package name over a copy of the list. Returns null for a null or
     * empty list, an empty name, or no match; for entries a and b with name b it returns the b
     * entry.
     */
    static AppInfo findByPackage(List apps, String pkgName) {
        if (apps == null || apps.size() == 0 || TextUtils.isEmpty(pkgName)) {
            return null;
        }

        List tmpApps = new ArrayList(apps);

        for (Object appInfoObj : tmpApps) {
            AppInfo appInfo = (AppInfo) appInfoObj;
            if (appInfo.packageName.equals(pkgName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * Builds one AppInfo per launcher activity and sorts it into the new lists. When lockAll is
     * true, every special package is forced to locked.
     */
    static void loadApps(CacheManager manager, boolean lockAll) {
        manager.loaded = false;
        // 获取应用程序包管理器
        PackageManager pm = manager.context.getPackageManager();
        // 获取包含应用信息的Intent
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // One entry per launcher activity, so a package with two launcher activities yields two
        // AppInfo objects in the lists.
        List resolves = pm.queryIntentActivities(mainIntent, 0);
        // 排序
        Collections.sort(resolves, new ResolveInfo.DisplayNameComparator(pm));

        // Filled off the main thread and published only when complete, so screens keep reading the
        // previous lists until then.
        ArrayList pinnedApps = new ArrayList(), recommendedApps = new ArrayList(), systemApps = new ArrayList(), userApps = new ArrayList();
        if (manager.pinnedApps != null) {
            SharedPreferences sharedPreferences = manager.context.getSharedPreferences(manager.context.getPackageName(), Context.MODE_PRIVATE);
            // False on the first run: lock flags are then read from per-package preference keys
            // and migrated into the database below.
            boolean isHasDB = sharedPreferences.getBoolean("is_has_db", false);
            List<AppInfo> allApps = null;

            // 遍历所有应用程序
            for (Object resolveobj : resolves) {
                ResolveInfo resolveInfo = (ResolveInfo) resolveobj;
                String pkgName = resolveInfo.activityInfo.packageName;
                // 不包括当前应用
                if (pkgName.equals("com.lanbetra.applock_plug_in")) {
                    continue;
                }

                boolean isLocked = false;

                if (!isHasDB) {
                    // 需要从Preference从取
                    isLocked = sharedPreferences.getBoolean(pkgName + "_locked", false);
                } else {
                    // 从数据库取
                    if (allApps == null) {
                        // Loaded on the first app that needs it and reused for all remaining
                        // lookups in this scan.
                        allApps = manager.appDao.queryAll();
                    }

                    isLocked = findByPackage(allApps, pkgName) != null;
                }

                AppInfo appInfo = new AppInfo();
                String className = resolveInfo.activityInfo.name;
                String label = resolveInfo.loadLabel(pm).toString();

                if (label.equalsIgnoreCase("Facebook") || label.equalsIgnoreCase("Messenger") || label.equalsIgnoreCase("Gmail")) {
                    Log.d("CacheManager", pkgName);
                    Log.d("CacheManager", label);
                }

                appInfo.setUri("package://" + pkgName);
                appInfo.setLabel(label);
                appInfo.setClassName(className);
                appInfo.packageName = pkgName;
                appInfo.setLocked(isLocked);
                // A set FLAG_SYSTEM bit gives 1 (system), otherwise 2 (third party); this value
                // chooses systemApps or userApps below.
                appInfo.appType = (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 2;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkgName, className));
                appInfo.setIntent(intent);

                // Special packages go to recommended unless they are already locked; with lockAll
                // they are marked locked yet still land in recommended. Example: com.android.mms
                // unlocked goes to recommended, locked goes to pinned. Every other app goes to
                // pinned.
                if (isSpecialPackage(appInfo.packageName)) {
                    if (lockAll) {
                        appInfo.setLocked(true);
                        recommendedApps.add(appInfo);

                    } else if (!appInfo.isLocked()) {
                        recommendedApps.add(appInfo);

                    } else {
                        pinnedApps.add(appInfo);

                    }

                } else {
                    pinnedApps.add(appInfo);
                }

                if (appInfo.appType == 1) {
                    systemApps.add(appInfo);
                } else {

                    userApps.add(appInfo);
                }

                // Copies a preference lock into the database on the first run only. It tests the
                // local isLocked, so locks forced by lockAll are not written here.
                if (isLocked && !isHasDB) {
                    appInfo.lockTime = System.currentTimeMillis();
                    manager.appDao.insertApp(appInfo);
                }
            }

            if (!isHasDB) {
                // Marks the migration done so later loads read the database instead of the
                // preference keys; commit writes synchronously before the scan finishes.
                sharedPreferences.edit().putBoolean("is_has_db", true).commit();
            }

        }

        // After sorting, each list holds locked apps first, then the rest by label.
        Collections.sort(recommendedApps, manager.comparator);
        Collections.sort(pinnedApps, manager.comparator);
        Collections.sort(systemApps, manager.comparator);
        Collections.sort(userApps, manager.comparator);

        int index = -1;
        for (int i = 0; i < recommendedApps.size(); i++) {
            if (((AppInfo) recommendedApps.get(i)).packageName.contains("com.google.android.apps.photos")) {
                if (((AppInfo) recommendedApps.get(i)).packageName.contains("gallery3d") || ((AppInfo) recommendedApps.get(i)).packageName.contains("gallery")) {
                    index = i;
                    break;
                }
            }
        }
        if (index > 0 && index < recommendedApps.size())
            recommendedApps.remove(index);

        manager.pinnedApps = pinnedApps;
        manager.recommendedApps = recommendedApps;
        manager.systemApps = systemApps;
        manager.userApps = userApps;

        // Posted after the lists are assigned, so listeners called from the handler read the new
        // lists; the same message makes the handler reload lockedPackages.
        manager.handler.sendEmptyMessage(1);
        manager.loaded = true;
    }

    /**
     * Type 1 calls onAppsLoaded on every listener. Type 2 only walks the list.
     */
    static void notifyListeners(CacheManager manager, int type) {
        if (manager.listeners != null && manager.listeners.size() > 0) {
            if (1 == type) {
                // Only CacheHandler calls this method, so these callbacks run on the handler's
                // looper.
                for (Object listener : manager.listeners) {
                    ((ChangeListener) listener).onAppsLoaded();
                    LogUtil.log(TAG, "add listener");
                }

            } else if (2 == type) {
                Iterator iterator = manager.listeners.iterator();

                while (iterator.hasNext()) {
                    iterator.next();
                }
            }
        }
    }

    private void startLoad(boolean lockAll) {
        // A call made while a load is running is ignored, including its lockAll value.
        if (!loading) {
            loading = true;
            new LoadThread(this, lockAll).start();
        }
    }

    /**
     * Called by LoadThread after loadApps returns; the result is false in every case.
     */
    static boolean resetLoading(CacheManager manager) {
        manager.loading = false;
        return false;
    }

    /**
     * True when the name contains any SPECIAL_PACKAGES entry as a substring, for example
     * com.android.mms or com.example.gallery.
     */
    static boolean isSpecialPackage(String packageName) {
        boolean result = false;

        for (String str : SPECIAL_PACKAGES) {
            if (packageName.contains(str)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Builds the single instance from the application context on the first call. Before that, a
     * null context yields null; afterwards the argument is ignored.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }

            instance = new CacheManager(context.getApplicationContext());
        }

        return instance;
    }

    public final ArrayList getPinnedApps() {
        return pinnedApps;
    }

    /**
     * Creates the list lazily; a listener added twice is called twice.
     */
    public final void addListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }

        listeners.add(listener);
    }

    /**
     * Ignored for an empty name. A duplicate is added again, and removeLockedPackage drops one
     * copy per call.
     */
    public final void addLockedPackage(String pkg) {
        if (!TextUtils.isEmpty(pkg) && lockedPackages != null) {
            synchronized (LOCK) {
                lockedPackages.add(pkg);
                LogUtil.log(TAG, "add: " + pkg);
            }
        }
    }

    public final ArrayList getRecommendedApps() {
        return recommendedApps;
    }

    /**
     * Creates the handler before starting the load, which does not force any locks.
     */
    public final void init(Context context) {
        handler = new CacheHandler(this, context.getMainLooper());
        startLoad(false);
    }

    public final void removeLockedPackage(String pkg) {
        if (!TextUtils.isEmpty(pkg) && lockedPackages != null) {
            synchronized (LOCK) {
                lockedPackages.remove(pkg);

                LogUtil.log(TAG, "remove: " + pkg);
            }
        }
    }

    public final ArrayList getSystemApps() {
        return systemApps;
    }

    /**
     * Same as init, but the load marks every special package locked.
     */
    public final void initLockAll(Context context) {
        handler = new CacheHandler(this, context.getMainLooper());
        startLoad(true);
    }

    /**
     * Exact string match under LOCK; returns false for an empty name or when the list is null.
     */
    public final boolean isLockedPackage(String pkg) {
        if (!TextUtils.isEmpty(pkg) && lockedPackages != null) {
            synchronized (LOCK) {
                for (Object lockedPkg : lockedPackages) {
                    if (pkg.equals((String) lockedPkg)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final ArrayList getUserApps() {
        return userApps;
    }

    public final boolean hasRecommendedApps() {
        if (recommendedApps != null) {
            return recommendedApps.size() > 0;
        }

        return false;
    }

    public final void clearLockedPackages() {
        if (lockedPackages != null) {
            synchronized (LOCK) {
                lockedPackages.clear();
            }
        }
    }

    /**
     * Leaves listeners null; addListener creates a new list on the next registration.
     */
    public final void clearListeners() {
        if (listeners != null && listeners.size() > 0) {
            listeners.clear();
        }

        listeners = null;
    }
}
