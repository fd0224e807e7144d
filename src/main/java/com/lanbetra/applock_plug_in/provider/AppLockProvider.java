/*
 * Exposes the app-lock SQLite database through content URIs whose last path segment names the
 * table. onCreate opens one writable database that every operation then shares. Inserts into
 * tb_applock, and deletes from it whose selection starts with pkgName, first update the
 * CacheManager singleton, so its set of locked packages follows provider writes.
 */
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
    public static Uri buildUri(String table) {
        return Uri.parse("content://com.lanbetra.applock_plug_in.applockprovider/" + table);
    }

    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        // Doubles any embedded quote and wraps the name in quotes, so my"tb becomes "my""tb" and
        // is read as one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String lastPathSegment = uri.getLastPathSegment();
        // Only a pkgName selection on tb_applock is taken to carry package names; each selection
        // argument is removed from the cache before the rows are deleted.
        if (lastPathSegment.equals("tb_applock") && selection != null && selection.startsWith("pkgName")) {
            for (String packageName : selectionArgs) {
                CacheManager.getInstance(getContext().getApplicationContext()).removeLockedPackage(packageName);
            }
        }
        return database.delete(quoteIdentifier(lastPathSegment), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri rowUri = null;
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment.equals("tb_applock")) {
            String packageName = contentValues.getAsString("pkgName");
            CacheManager.getInstance(getContext().getApplicationContext()).addLockedPackage(packageName);
        }
        // CONFLICT_REPLACE replaces a row that conflicts on a unique key instead of failing; a
        // result of -1 leaves the returned Uri null, otherwise the row id is appended to the
        // request Uri.
        long rowId = database.insertWithOnConflict(quoteIdentifier(lastPathSegment), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId != -1) {
            rowUri = ContentUris.withAppendedId(uri, rowId);
        }
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new AppLockDbHelper(getContext());
        this.database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String lastPathSegment = uri.getLastPathSegment();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(quoteIdentifier(lastPathSegment));
        // Strict mode makes the builder validate the selection before running it; grouping and
        // having are left unset.
        builder.setStrict(true);
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String lastPathSegment = uri.getLastPathSegment();
        return database.update(quoteIdentifier(lastPathSegment), contentValues, selection, selectionArgs);
    }
}
