/*
 * Opens the "httpcache.db" SQLite database used by HttpCacheStore, creating its single table of
 * url-to-response rows on first open.
 */
package com.dalnelor.maingame.browser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description:HttpCache数据库辅助类
 */
public class HttpCacheDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "httpcache.db";

    public static final int DB_VERSION = 1;

    public HttpCacheDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //url(唯一),resp(类型TEXT)
        sqLiteDatabase.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(url VARCHAR PRIMARY KEY, resp TEXT)", HttpCacheStore.TABLE_NAME));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //不升级
    }

}
