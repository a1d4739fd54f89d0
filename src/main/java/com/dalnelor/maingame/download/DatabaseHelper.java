/*
 * Creates and migrates the SQLite file that holds download tasks: one table whose columns come
 * from DownloadTask's constants, plus a ts_start column that a separate ALTER step adds both on
 * first creation and on upgrade from version 1.
 */
package com.dalnelor.maingame.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "downloads.db";
    /**
     * Version 2, so an existing version-1 file passes through onUpgrade and gains ts_start.
     */
    public static final int DB_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY whose value TaskDao supplies explicitly instead of letting
        // SQLite assign one.
        String sql = "CREATE TABLE IF NOT EXISTS " + TaskDao.TABLE_NAME + String.format(
                "(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s INTEGER, %s INTEGER, %s VARCHAR, %s VARCHAR )",
                DownloadTask.COLUMN_ID,
                DownloadTask.COLUMN_GAME_ID,
                DownloadTask.COLUMN_NAME,
                DownloadTask.COLUMN_URL,
                DownloadTask.COLUMN_PATH,
                DownloadTask.COLUMN_ICO,
                DownloadTask.COLUMN_GAME_PACKAGE,
                DownloadTask.COLUMN_STATUS,
                DownloadTask.COLUMN_FILE_SIZE,
                DownloadTask.COLUMN_DONE_SIZE,
                DownloadTask.COLUMN_EXTRA,
                DownloadTask.COLUMN_ATAG
        );
        db.execSQL(sql);
        // New databases get ts_start through the same ALTER that upgrades use, so both paths end
        // with the same columns.
        addTsStartColumn(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step is handled; any other version pair leaves the schema as it is.
        if(oldVersion == 1 && newVersion == 2) {
            addTsStartColumn(db);
        }
    }

    /**
     * Rows that already exist at upgrade time get NULL in the new column.
     */
    private void addTsStartColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TaskDao.TABLE_NAME + " ADD COLUMN " + DownloadTask.COLUMN_START_TIME + " INTEGER");
    }
}
