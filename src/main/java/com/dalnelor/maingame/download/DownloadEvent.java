package com.dalnelor.maingame.download;

import com.liulishuo.filedownloader.a_2;

public class DownloadEvent {
    private DownloadTask task;
    private a_2 downloadTask;

    public DownloadEvent(a_2 downloadTask, DownloadTask task) {
        this.task = task;
        this.downloadTask = downloadTask;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public a_2 getDownloadTask() {
        return downloadTask;
    }

    public byte getStatus() {
        return this.downloadTask.v();
    }

    public int getSoFar() {
        return this.downloadTask.p();
    }

    public int getTotal() {
        return this.downloadTask.s();
    }
}
