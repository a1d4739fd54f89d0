/*
 * Stores download tasks in SQLite and maps rows to DownloadTask objects. One instance opens a
 * writable database through DatabaseHelper and serves every query and update. DownloadManager's
 * listener writes progress with updateProgress and rereads rows with getTaskById, while createTask
 * inserts rows whose id matches the downloader's id for the same url and path. The single-row
 * readers return null when no row matches, and the delete methods also remove files on disk.
 */
package com.dalnelor.maingame.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskDao {

    public static final String TABLE_NAME = "tasks";
    /**
     * Opened once in the constructor and kept open for the life of the instance.
     */
    private SQLiteDatabase database;
    private static TaskDao instance;

    private TaskDao(Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static TaskDao getInstance(Context context) {
        if (instance == null)
            instance = new TaskDao(context);
        return instance;
    }

    /**
     * Rows come back newest first by ts_start; an empty table gives an empty list.
     */
    public List<DownloadTask> getAllTasks() {
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, DownloadTask.COLUMN_START_TIME + " DESC");
        List<DownloadTask> list = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    DownloadTask task = new DownloadTask();
                    // Each column is found by name, not position.
                    task.setId(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_ID)));
                    task.setGameId(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_GAME_ID)));
                    task.setName(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_NAME)));
                    task.setUrl(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_URL)));
                    task.setPath(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_PATH)));
                    task.setIco(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_ICO)));
                    task.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_STATUS)));
                    task.setGamePackage(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_GAME_PACKAGE)));
                    task.setFileSize(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_FILE_SIZE)));
                    task.setDoneSize(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_DONE_SIZE)));
                    task.setStartTime(cursor.getLong(cursor.getColumnIndex(DownloadTask.COLUMN_START_TIME)));
                    task.setExtra(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_EXTRA)));
                    task.setAtag(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_ATAG)));
                    list.add(task);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the row for this id as a DownloadTask, or null when no row has it.
     */
    public DownloadTask getTaskById(int id) {
        DownloadTask task = null;
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        Cursor cursor = database.query(TABLE_NAME, null, selection, args, null, null, null);
        DownloadTask sTask = new DownloadTask();
        try {
            // With no matching row the cursor stays before the first row, the next getInt throws,
            // and the catch returns null.
            cursor.moveToNext();

            sTask.setId(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_ID)));
            sTask.setGameId(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_GAME_ID)));
            sTask.setName(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_NAME)));
            sTask.setUrl(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_URL)));
            sTask.setPath(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_PATH)));
            sTask.setIco(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_ICO)));
            sTask.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_STATUS)));
            sTask.setGamePackage(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_GAME_PACKAGE)));
            sTask.setFileSize(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_FILE_SIZE)));
            sTask.setDoneSize(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_DONE_SIZE)));
            sTask.setStartTime(cursor.getLong(cursor.getColumnIndex(DownloadTask.COLUMN_START_TIME)));
            sTask.setExtra(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_EXTRA)));
            sTask.setAtag(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_ATAG)));

        } catch (Exception e) {
            AppLog.logInfo("", e.getMessage());
            // task is still null here, so any read failure yields null.
            return task;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sTask;
    }

    /**
     * True when at least one row has this id; createTask uses it to refuse duplicates.
     */
    public boolean hasTask(int id) {
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        Cursor cursor = database.query(TABLE_NAME, null, selection, args, null, null, null);
        boolean has = cursor.moveToFirst();
        if (cursor != null) cursor.close();
        return has;
    }

    /**
     * Sets every row in pending, started, connected or progress to paused and returns how many
     * rows changed; rows in any other status are left alone.
     */
    public int interruptActiveTasks() {
        ContentValues values = new ContentValues();
        values.put(DownloadTask.COLUMN_STATUS, FileDownloadStatus.paused);
        String selection = String.format("%s = ? OR %s = ? OR %s = ? OR %s = ?", DownloadTask.COLUMN_STATUS, DownloadTask.COLUMN_STATUS, DownloadTask.COLUMN_STATUS, DownloadTask.COLUMN_STATUS);
        String[] args = new String[]{String.valueOf(FileDownloadStatus.pending), String.valueOf(FileDownloadStatus.started),
                String.valueOf(FileDownloadStatus.connected), String.valueOf(FileDownloadStatus.progress)};
        return database.update(TABLE_NAME, values, selection, args);
    }

    /**
     * Inserts a fresh row and returns it, or returns null when url or path is empty, a row with
     * the same id exists, or insert reports -1.
     */
    public DownloadTask createTask(String url, String name, String path, String iconUrl, String pkg, String gameid, String extra, String atag) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path))
            return null;

        // The same id FileDownloader gives a task built from this url and path, so listener
        // updates keyed by task.getId() reach this row.
        int id = com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(url, path);
        if (hasTask(id)) {
            return null;
        }

        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setGameId(gameid);
        task.setName(name);
        task.setUrl(url);
        task.setPath(path);
        task.setIco(iconUrl);
        task.setGamePackage(pkg);
        // Status and sizes start at 0; listener callbacks fill them in through updateProgress.
        task.setStatus(0);
        task.setFileSize(0);
        task.setDoneSize(0);
        task.setExtra(extra);
        task.setAtag(atag);
        task.setStartTime(System.currentTimeMillis());

        long rs = database.insert(TABLE_NAME, null, task.toContentValues());
        return rs != -1 ? task : null;
    }

    /**
     * Removes the row, the file at path, and a sibling file named path plus ".temp" if one exists.
     */
    public void deleteTaskAndTempFiles(int id, String path) {
        //deletes the file and its temp file
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        database.delete(TABLE_NAME, selection, args);

        File file = new File(path);
        AppUtils.deleteFile(file);

        if(AppUtils.fileExists(path + ".temp")) {
            File tempFile = new File(path + ".temp");
            AppUtils.deleteFile(tempFile);
        }

    }

    /**
     * Removes the row, then the file at path only if it exists; any ".temp" sibling is left in
     * place.
     */
    public void deleteTaskAndFile(int id, String path) {
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        database.delete(TABLE_NAME, selection, args);

        if(AppUtils.fileExists(path)) {
            File file = new File(path);
            AppUtils.deleteFile(file);
        }
    }

    /**
     * Writes only values that carry information: status when non-zero, sizes when positive.
     * updateProgress(7, 6, 0, 0) sets status 6 and keeps the stored sizes; updateProgress(7, 3,
     * 1000, 250) sets all three. Returns the number of rows changed, 0 for an unknown id.
     */
    public int updateProgress(int id, int status, int tot, int soFar) {
        ContentValues values = new ContentValues();
        if (status != 0)
            values.put(DownloadTask.COLUMN_STATUS, status);
        if (tot > 0)
            values.put(DownloadTask.COLUMN_FILE_SIZE, tot);
        if (soFar > 0)
            values.put(DownloadTask.COLUMN_DONE_SIZE, soFar);
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        return database.update(TABLE_NAME, values, selection, args);
    }

    /**
     * Unlike updateProgress this writes status even when it is 0; status comes first in the
     * parameter list, then id.
     */
    public int updateStatus(int status, int id) {
        ContentValues values = new ContentValues();
        values.put(DownloadTask.COLUMN_STATUS, status);
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        return database.update(TABLE_NAME, values, selection, args);
    }

    /**
     * The id arrives as a String and is bound as given.
     */
    public int updatePackage(String id, String pkg) {
        ContentValues values = new ContentValues();
        values.put(DownloadTask.COLUMN_GAME_PACKAGE, pkg);
        String selection = String.format("%s = ?", DownloadTask.COLUMN_ID);
        String[] args = new String[]{String.valueOf(id)};
        return database.update(TABLE_NAME, values, selection, args);
    }

    /**
     * Same mapping as getTaskById but matched on package; returns the first matching row, or null
     * when none match; a null name is bound as the text "null" by String.valueOf.
     */
    public DownloadTask getTaskByPackage(String packageName) {
        DownloadTask task = null;
        String selection = String.format("%s = ?", DownloadTask.COLUMN_GAME_PACKAGE);
        String[] args = new String[]{String.valueOf(packageName)};
        Cursor cursor = database.query(TABLE_NAME, null, selection, args, null, null, null);
        DownloadTask sTask = new DownloadTask();
        try {
            cursor.moveToNext();

            sTask.setId(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_ID)));
            sTask.setGameId(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_GAME_ID)));
            sTask.setName(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_NAME)));
            sTask.setUrl(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_URL)));
            sTask.setPath(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_PATH)));
            sTask.setIco(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_ICO)));
            sTask.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_STATUS)));
            sTask.setGamePackage(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_GAME_PACKAGE)));
            sTask.setFileSize(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_FILE_SIZE)));
            sTask.setDoneSize(cursor.getInt(cursor.getColumnIndex(DownloadTask.COLUMN_DONE_SIZE)));
            sTask.setStartTime(cursor.getLong(cursor.getColumnIndex(DownloadTask.COLUMN_START_TIME)));
            sTask.setExtra(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_EXTRA)));
            sTask.setAtag(cursor.getString(cursor.getColumnIndex(DownloadTask.COLUMN_ATAG)));

        } catch (Exception e) {
            AppLog.logInfo("", e.getMessage());
            return task;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sTask;
    }


}
