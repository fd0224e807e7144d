/*
 * Reads and writes the tb_applock table through the ContentResolver at AppLockProvider's URI, with
 * one row per locked package holding type, lock time and package name. Every method except
 * deleteAll is synchronized on the DAO instance. insertApp checks existsByPackage first, so it
 * never adds a second row for a name that already has one. CacheManager uses queryAll and
 * insertApp while scanning apps, and queryPackageNames to rebuild its locked list.
 */
package com.lanbetra.applock_plug_in.e;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.provider.AppLockProvider;

import java.util.ArrayList;
import java.util.List;

public final class AppLockDao {
    private ContentResolver resolver = null;

    public AppLockDao(Context context) {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
    }

    /**
     * Copies each column present in the cursor's current row; a missing column leaves that field
     * at its AppInfo default.
     */
    private synchronized void fillAppInfo(Cursor cursor, AppInfo appInfo) {
        int idx = cursor.getColumnIndex("appType");

        if (!(idx == -1)) {
            appInfo.appType = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("lockTime");

        if (!(idx == -1)) {
            appInfo.lockTime = cursor.getLong(idx);
        }

        idx = cursor.getColumnIndex("pkgName");

        if (!(idx == -1)) {
            appInfo.packageName = cursor.getString(idx);
        }
    }

    /**
     * True when the query returns at least one row for the name; a null cursor counts as no row.
     */
    private synchronized boolean existsByPackage(String packageName) {
        Uri uri = AppLockProvider.buildUri("tb_applock");

        String[] args = new String[]{packageName};
        String selection = "pkgName = ?";

        Cursor cursor = resolver.query(uri, null, selection, args, null);
        boolean result = false;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = true;
                break;
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Removes every row with that package name and returns the count the provider reports.
     */
    public synchronized int deleteByPackage(String packageName) {
        Uri uri = AppLockProvider.buildUri("tb_applock");

        String[] args = new String[]{packageName};
        String selection = "pkgName = ?";

        return resolver.delete(uri, selection, args);
    }

    /**
     * Returns null without writing when the package already has a row; otherwise returns the URI
     * the provider gives for the new row.
     */
    public synchronized Uri insertApp(AppInfo appInfo) {
        Uri uri;
        if (existsByPackage(appInfo.packageName)) {
            uri = null;

        } else {
            ContentValues values = new ContentValues();

            values.put("appType", appInfo.appType);
            values.put("lockTime", appInfo.lockTime);
            values.put("pkgName", appInfo.packageName);

            uri = resolver.insert(AppLockProvider.buildUri("tb_applock"), values);
        }

        return uri;
    }

    /**
     * Writes lockTime to the package's existing row. Returns the number of rows changed.
     */
    public synchronized int update(AppInfo appInfo) {
        ContentValues values = new ContentValues();

        values.put("lockTime", appInfo.lockTime);

        return resolver.update(AppLockProvider.buildUri("tb_applock"), values, "pkgName = ?", new String[]{appInfo.packageName});
    }

    /**
     * Package names of the locked rows with appType 1 (system), in cursor order. Never null.
     */
    public synchronized List getSystemApps() {
        Cursor cursor = resolver.query(AppLockProvider.buildUri("tb_applock"), null, "appType = ?", new String[]{"1"}, null);
        List result = new ArrayList();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("pkgName")));
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Collects distinct package names first, then deletes each name's rows in turn. Rows with an
     * empty package name are not in that list, so they stay.
     */
    public void deleteAll() {
        List list = queryPackageNames();
        if (list != null && list.size() > 0) {
            for (int index = 0; index < list.size(); index++) {
                String packageName = (String) list.get(index);
                deleteByPackage(packageName);
            }
        }
    }

    /**
     * One AppInfo per row with appType, lockTime and packageName set; label and lock flag stay
     * unset. Returns an empty list when the cursor is null.
     */
    public synchronized List queryAll() {
        Uri uri = AppLockProvider.buildUri("tb_applock");

        Cursor cursor = resolver.query(uri, null, null, null, null);
        List apps = new ArrayList();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                AppInfo appInfo = new AppInfo();

                fillAppInfo(cursor, appInfo);

                apps.add(appInfo);
            }

            cursor.close();
        }

        return apps;
    }

    /**
     * Distinct non-empty names in cursor order. Example: rows a, a, empty, b give [a, b].
     */
    public synchronized List queryPackageNames() {
        Uri uri = AppLockProvider.buildUri("tb_applock");

        Cursor cursor = resolver.query(uri, null, null, null, null);
        List result = new ArrayList();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Stays empty when the column is missing, so the check below skips that row.
                String packageName = "";
                int idx = cursor.getColumnIndex("pkgName");

                if (!(idx == -1)) {
                    packageName = cursor.getString(idx);
                }

                if (!TextUtils.isEmpty(packageName) && !result.contains(packageName)) {
                    result.add(packageName);
                }
            }

            cursor.close();
        }

        return result;
    }
}
