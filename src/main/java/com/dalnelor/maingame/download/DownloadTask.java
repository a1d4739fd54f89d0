/*
 * Plain model of one row of the tasks table: the COLUMN_ constants name the columns that
 * DatabaseHelper creates and TaskDao reads by name, and toContentValues turns the fields back into
 * a row for insert.
 */
package com.dalnelor.maingame.download;

import android.content.ContentValues;

public class DownloadTask {

    /**
     * Primary key; TaskDao.createTask fills it with FileDownloadUtils.generateId(url, path).
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_GAME_ID = "gameid";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_URL = "url";

    public static final String COLUMN_PATH = "path";

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_ICO = "ico";

    public static final String COLUMN_FILE_SIZE = "filesize";

    public static final String COLUMN_DONE_SIZE = "donesize";

    /**
     * Added by DatabaseHelper.addTsStartColumn rather than the CREATE TABLE list; getAllTasks
     * sorts on it, newest first.
     */
    public static final String COLUMN_START_TIME = "ts_start";

    /**
     * Key for TaskDao.getTaskByPackage and updatePackage.
     */
    public static final String COLUMN_GAME_PACKAGE = "gamepackage";

    public static final String COLUMN_EXTRA = "extra";

    public static final String COLUMN_ATAG = "atag";

    private String atag;

    private String extra;

    private String gameId;

    private String name;

    private String url;

    private String path;

    private String ico;

    private String gamePackage;

    private int id;

    /**
     * Holds a downloader status byte widened to int, or 0 for a row created but not yet updated by
     * a callback.
     */
    private int status = 0;

    /**
     * Byte counts, int like the downloader's getTotalBytes and getSoFarBytes; 0 until a callback
     * reports a positive value.
     */
    private int fileSize = 0;

    private int doneSize = 0;

    /**
     * Milliseconds from System.currentTimeMillis() at creation.
     */
    private long startTime;

    public String getGamePackage() {
        return gamePackage;
    }

    public void setGamePackage(String gamePackage) {
        this.gamePackage = gamePackage;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getDoneSize() {
        return doneSize;
    }

    public void setDoneSize(int doneSize) {
        this.doneSize = doneSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getGameId() {
        return this.gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAtag() {
        return atag;
    }

    public void setAtag(String atag) {
        this.atag = atag;
    }

    /**
     * Writes every field including id, so an insert stores the generated id as the primary key.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_GAME_ID, gameId);
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_URL, url);
        values.put(COLUMN_PATH, path);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_ICO, ico);
        values.put(COLUMN_FILE_SIZE, fileSize);
        values.put(COLUMN_DONE_SIZE, doneSize);
        values.put(COLUMN_START_TIME, startTime);
        values.put(COLUMN_GAME_PACKAGE, gamePackage);
        values.put(COLUMN_EXTRA, extra);
        values.put(COLUMN_ATAG, atag);
        return values;
    }
}
