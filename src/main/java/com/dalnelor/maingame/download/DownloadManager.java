package com.dalnelor.maingame.download;

import android.content.Context;
import android.widget.Toast;

import com.liulishuo.filedownloader.l;
import com.liulishuo.filedownloader.r;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;

import java.io.File;

public class DownloadManager {

    private static String TAG = "down";

    private static Context appContext = null;

    public DownloadManager(Context context) {
        appContext = context;
    }

    private static l downloadListener = new l() {
        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            super.a(task, soFarBytes, totalBytes);
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.h(), task.v(), soFarBytes, totalBytes);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void d(com.liulishuo.filedownloader.a_2 task) {
            super.d(task);
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.h(), task.v(), 0, 0);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.a(task, etag, isContinue, soFarBytes, totalBytes);
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.h(), task.v(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            super.b(task, soFarBytes, totalBytes);
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.h(), task.v(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
            super.a(task, e);
            AppLog.logDebug(TAG, "error: " + task.h());
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.h(), task.v(), 0, 0);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));

            String err = e.getMessage();
            if (err != null) {
                String[] s0 = err.split(",");
                if(s0 != null && s0.length > 0) {
                    String[] s1 = s0[0].split(":");
                    if(s1 != null && s1.length > 1) {
                        String s2 = s1[1].replace(" ", "");
                        if(s2.equals("404")) {//http status=404
                            Toast.makeText(appContext, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }


        }

        @Override
        protected void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            super.c(task, soFarBytes, totalBytes);
            AppLog.logDebug(TAG, "paused: " + task.h());
            TaskDao dao = TaskDao.getInstance(appContext);
            dao.updateProgress(task.h(), task.v(), totalBytes, soFarBytes);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));
        }

        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task) {
            super.a(task);
        }

        @Override
        protected void b(com.liulishuo.filedownloader.a_2 task) {
            super.b(task);
            AppLog.logDebug(TAG, "completed: " + task.h() + ", path=" + task.m());

            if (appContext != null) {
                //update database
                TaskDao dao = TaskDao.getInstance(appContext);
                dao.updateProgress(task.h(), task.v(), task.s(), task.p());
                DownloadTask taskObj = dao.getTaskById(task.h());
                EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));

                DownloadHelper.getInstance().reportDownloadStat(appContext, taskObj);

                //auto install APK
                if(task != null && StringUtils.isFileValid(task.m()) ) {
                    if(MainApplication.isFirstRun) {
                        MainApplication.isFirstRun = false;
                        DownloadHelper.promptAutoInstall(appContext, task);
                    } else {
                        b.a.a.b_2.a(appContext, new File(task.m()));
                    }
                }
            }

        }

        @Override
        protected void c(com.liulishuo.filedownloader.a_2 task) {
            super.c(task);
            AppLog.logDebug(TAG, "warn: " + task.h());
            TaskDao dao = TaskDao.getInstance(appContext);
            DownloadTask taskObj = dao.getTaskById(task.h());
            EventBusInstance.getBus().d(new DownloadEvent(task, taskObj));
        }
    };

    public static void enqueue(Context context, String url, String name, String ico, String pkg, String gameid, String extra, String atag) {
        appContext = context;
        String path = com.liulishuo.filedownloader.e.e.b(url);
        TaskDao.getInstance(appContext).createTask(url, name, path, ico, pkg, gameid, extra, atag);

        com.liulishuo.filedownloader.a_2 task = r.a().a(url)
                .a(path)
                .b(100)
                .a(500)
                .a(downloadListener);
        task.f();
    }

    public static final int ERROR_CODE = -901;
}
