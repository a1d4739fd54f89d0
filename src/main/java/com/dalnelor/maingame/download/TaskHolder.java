/*
 * Wraps one DownloadTask whose reference is fixed at construction.
 */
package com.dalnelor.maingame.download;

public class TaskHolder {
    private DownloadTask task;

    public TaskHolder(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }
}
