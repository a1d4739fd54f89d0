/*
 * Starts file downloads through the FileDownloader library and mirrors each callback into the
 * tasks table. enqueue records a row through TaskDao first, then starts a download that reports to
 * one static listener. After writing status and sizes, each callback rereads the row and posts a
 * DownloadEvent on EventBusInstance's bus; on completion the download is reported and the APK
 * handed to an installer. All callbacks share the static appContext, so enqueue or the constructor
 * must set it before callbacks arrive.
 */
package com.dalnelor.maingame.download;

import android.content.Context;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;

import java.io.File;

public class DownloadManager {

    private static String TAG = "down";

    /**
     * Shared by the static listener and overwritten by every constructor call and every enqueue,
     * so the most recent context is the one used.
     */
    private static Context appContext = null;

    public DownloadManager(Context context) {
        appContext = context;
    }

    /**
     * One listener for every download; callbacks tell tasks apart only by task.getId(), which
     * matches the row id TaskDao derived from the same url and path.
     */
    private static FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {
        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            TaskDao dao = TaskDao.getInstance(appContext);
            // updateProgress skips sizes that are zero or less, so a pending callback without
            // known totals keeps whatever sizes the row held.
            dao.updateProgress(task.getId(), task.getStatus(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void started(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.started(task);
            TaskDao dao = TaskDao.getInstance(appContext);
            // Passing 0 and 0 writes only the new status; the stored sizes stay.
            dao.updateProgress(task.getId(), task.getStatus(), 0, 0);
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.getId(), task.getStatus(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.getId(), task.getStatus(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            AppLog.logDebug(TAG, "error: " + task.getId());
            TaskDao dao = TaskDao.getInstance(appContext);
            // On error only the status changes; bytes recorded earlier are kept.
            dao.updateProgress(task.getId(), task.getStatus(), 0, 0);
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));

            // Pulls an HTTP code out of the message: the text before the first comma, then the
            // piece between its first and second colon, spaces removed. A message like "code: 404,
            // url" yields "404".
            String err = e.getMessage();
            if (err != null) {
                String[] parts = err.split(",");
                if(parts != null && parts.length > 0) {
                    String[] fields = parts[0].split(":");
                    if(fields != null && fields.length > 1) {
                        String code = fields[1].replace(" ", "");
                        // Only 404 shows the toast; other codes get just the status update and
                        // event above.
                        if(code.equals("404")) {//http status=404
                            Toast.makeText(appContext, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }


        }

        @Override
        protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            AppLog.logDebug(TAG, "paused: " + task.getId());
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.getId(), task.getStatus(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.blockComplete(task);
        }

        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.completed(task);
            AppLog.logDebug(TAG, "completed: " + task.getId() + ", path=" + task.getPath());

            // Unlike the other callbacks this one checks appContext, so without a context nothing
            // is stored, posted, reported or installed.
            if (appContext != null) {
                //update database
                TaskDao dao = TaskDao.getInstance(appContext);
                // This callback carries no byte arguments, so the final sizes are read from the
                // task itself.
                dao.updateProgress(task.getId(), task.getStatus(), task.getTotalBytes(), task.getSoFarBytes());
                DownloadTask taskObj = dao.getTaskById(task.getId());
                EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));

                // taskObj is null here if no row has this id.
                DownloadHelper.getInstance().reportDownloadStat(appContext, taskObj);

                //auto install APK
                if(task != null && AppUtils.fileExists(task.getPath()) ) {
                    // While MainApplication.isFirstRun is true, the first completion clears it and
                    // goes through promptAutoInstall; completions after that install the file
                    // directly.
                    if(MainApplication.isFirstRun) {
                        MainApplication.isFirstRun = false;
                        DownloadHelper.promptAutoInstall(appContext, task);
                    } else {
                        common.app.util.ApkInstaller.install(appContext, new File(task.getPath()));
                    }
                }
            }

        }

        @Override
        protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.warn(task);
            AppLog.logDebug(TAG, "warn: " + task.getId());
            TaskDao dao = TaskDao.getInstance(appContext);
            // warn only reposts the stored row and writes nothing to the database.
            DownloadTask taskObj = dao.getTaskById(task.getId());
            EventBusInstance.getBus().post(new DownloadEvent(task, taskObj));
        }
    };

    /**
     * Records the task, then starts it; the download starts even when createTask returns null
     * because a row for the same url and path already exists, in which case callbacks update that
     * existing row.
     */
    public static void enqueue(Context context, String url, String name, String ico, String pkg, String gameid, String extra, String atag) {
        appContext = context;
        // The path is FileDownloader's default save location for the url, so the same url gives
        // the same path and therefore the same task id.
        String path = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(url);
        TaskDao.getInstance(appContext).createTask(url, name, path, ico, pkg, gameid, extra, atag);

        // At most 100 progress callbacks per download, spaced at least 500 ms apart.
        com.liulishuo.filedownloader.BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setCallbackProgressMinInterval(500)
                .setListener(downloadListener);
        task.start();
    }

    /**
     * -901 lies outside the byte range returned by BaseDownloadTask.getStatus(), so it cannot
     * equal any downloader status.
     */
    public static final int STATUS_INSTALLED = -901;
}
