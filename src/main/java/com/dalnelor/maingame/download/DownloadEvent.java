/*
 * Pairs FileDownloader's live task with its database row so subscribers receive both; status and
 * byte counts come from the downloader task at the moment they are read, not from the row.
 */
package com.dalnelor.maingame.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class DownloadEvent {
    private DownloadTask task;
    private BaseDownloadTask downloadTask;

    /**
     * The downloader task comes first and the row second; the row may be null when getTaskById
     * found nothing.
     */
    public DownloadEvent(BaseDownloadTask downloadTask, DownloadTask task) {
        this.task = task;
        this.downloadTask = downloadTask;
    }

    public DownloadTask getTask() {
        return task;
    }

    /**
     * Only the row can be replaced; the downloader task is fixed at construction.
     */
    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public BaseDownloadTask getDownloadTask() {
        return downloadTask;
    }

    public byte getStatus() {
        return this.downloadTask.getStatus();
    }

    public int getSoFar() {
        return this.downloadTask.getSoFarBytes();
    }

    public int getTotal() {
        return this.downloadTask.getTotalBytes();
    }
}
