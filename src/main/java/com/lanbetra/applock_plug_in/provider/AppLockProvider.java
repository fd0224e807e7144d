package com.lanbetra.applock_plug_in.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.e.AppLockDbHelper;

/**
 * 内容提供者
 */
public class AppLockProvider extends ContentProvider {
    private AppLockDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * 根据路径（表名）构建Uri
     */
    public static Uri buildUri(String str) {
        return Uri.parse("content://com.lanbetra.applock_plug_in.applockprovider/" + str);
    }

    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment.equals("tb_applock") && str != null && str.startsWith("pkgName")) {
            for (String str2 : strArr) {
                CacheManager.getInstance(getContext().getApplicationContext()).removeLockedPackage(str2);
            }
        }
        return database.delete(quoteIdentifier(lastPathSegment), str, strArr);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri uri2 = null;
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment.equals("tb_applock")) {
            String asString = contentValues.getAsString("pkgName");
            CacheManager.getInstance(getContext().getApplicationContext()).addLockedPackage(asString);
        }
        long insertWithOnConflict = database.insertWithOnConflict(quoteIdentifier(lastPathSegment), null, contentValues, 5);
        if (insertWithOnConflict != -1) {
            uri2 = ContentUris.withAppendedId(uri, insertWithOnConflict);
        }
        return uri2;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new AppLockDbHelper(getContext());
        this.database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String lastPathSegment = uri.getLastPathSegment();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(quoteIdentifier(lastPathSegment));
        builder.setStrict(true);
        return builder.query(database, strArr, str, strArr2, null, null, str2);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        String lastPathSegment = uri.getLastPathSegment();
        return database.update(quoteIdentifier(lastPathSegment), contentValues, str, strArr);
    }
}
