/*
 * Stores HTTP response bodies in SQLite, keyed by a URL string. JsBridge uses it to replay a
 * cached GET response when a request fails. A single instance holds one writable database opened
 * on first use, and every method runs its SQL synchronously on the calling thread.
 */
package com.dalnelor.maingame.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description:Http缓存存储
 */
public class HttpCacheStore {

    public static final String TABLE_NAME = "url_data";

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static HttpCacheStore instance;

    private SQLiteDatabase db;

    private HttpCacheStore(Context context) {
        HttpCacheDbHelper dbHelper = new HttpCacheDbHelper(context);
        // Opens or creates the database immediately, so the first getInstance call does disk I/O.
        db = dbHelper.getWritableDatabase();
    }

    public static HttpCacheStore getInstance(Context context) {
        if(instance == null) {
            instance = new HttpCacheStore(context);
        }
        return instance;
    }

    /***
     * 判断是否已经缓存对应的url请求数据
     */
    public boolean hasUrl(String url) {
        boolean ret = false;
        String[] args = {url};
        Cursor cursor = db.query(TABLE_NAME, null, "url=?", args ,null,null,null);
        // True if a matching row exists; the url primary key means there is at most one.
        ret = cursor.moveToFirst();
        if(cursor != null) {
            cursor.close();
        }
        return ret;
    }

    /**
     * 读取响应数据
     */
    public String getResponse(String url) {
        // Stays null when the url has no cached row.
        String ret = null;
        String[] args = {url};
        Cursor cursor = db.query(TABLE_NAME, null, "url=?", args ,null,null,null);
        try {
            if(cursor.moveToFirst()) {
                // The "resp" column is located by name rather than by position.
                ret = cursor.getString(cursor.getColumnIndex("resp"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 保存请求响应数据,替换该url已有的数据
     */
    public boolean save(String url, String response) {
        ContentValues values = new ContentValues();
        values.put("url",url);
        values.put("resp",response);
        // CONFLICT_REPLACE removes any existing row with the same url and inserts the new one, so
        // save acts as insert-or-update. It returns false only when the insert reports -1.
        return db.insertWithOnConflict(TABLE_NAME,null,values,SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * 更新指定Url的响应数据
     */
    public int update(String url, String response) {
        ContentValues values = new ContentValues();
        values.put("url",url);
        values.put("resp",response);
        String[] args = {url};
        // Returns the number of rows changed: 0 when the url is not cached, because update never
        // inserts, and otherwise 1.
        return db.update(TABLE_NAME,values,"url=?", args);
    }

    /**
     * 移除指定Url的响应数据
     */
    public void remove(String url) {
        String[] args = {url};
        db.delete(TABLE_NAME,"url=?", args);
    }

    /** 清空缓存 */
    public void clear() {
        // A null where clause deletes every row.
        db.delete(TABLE_NAME, null, null);
    }

}
