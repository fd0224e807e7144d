/*
 * Creates the SQLite database behind the app-lock table at schema version 1. The table has an
 * autoincrement _id plus the appType, lockTime and pkgName columns that AppLockDao reads and
 * writes.
 */
package com.lanbetra.applock_plug_in.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppLockDbHelper extends SQLiteOpenHelper {
    public AppLockDbHelper(Context context) {
        super(context, "db_applock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created.
        database.execSQL("CREATE TABLE tb_applock" + '(' + "_id" + " INTEGER PRIMARY KEY " + "AUTOINCREMENT"
                + ',' + "appType" + " INTEGER,"
                + "lockTime" + " INTEGER," + "pkgName" + " TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
