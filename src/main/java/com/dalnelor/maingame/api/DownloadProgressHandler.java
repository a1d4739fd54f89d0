/*
 * Updates a download dialog's views from messages sent to this Handler. A message with what 1000
 * carries the total byte count, 2000 the bytes received so far, and 3000 a text to show as a
 * toast. Percentages come from the total stored by 1000, so a 1000 message must arrive before the
 * 2000 messages. Before that, only the bar and the downloaded size change. Views are updated on
 * the looper thread this handler was created on.
 */
package com.dalnelor.maingame.api;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;

import java.text.DecimalFormat;

public class DownloadProgressHandler extends Handler {
    /**
     * Total size in bytes from the last 1000 message; 0 means unknown and suppresses the
     * percentage text.
     */
    private int totalBytes = 0;
    private TextView totalSizeText;
    private TextView downloadedSizeText;
    private TextView percentText;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Formats megabyte sizes to two decimal places.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");
    private Context context;
    private AlertDialog dialog;

    public DownloadProgressHandler(Context context, AlertDialog dialog, TextView totalSize, TextView downloadedSize, TextView percent, TextView statusText, ProgressBar progressBar) {
        this.context = context;
        this.totalSizeText = totalSize;
        this.downloadedSizeText = downloadedSize;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.percentText = percent;
        this.statusText = statusText;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 3000:
                // Empty or null texts are ignored and show no toast.
                String message = (String) msg.obj;
                if (StringUtils.isNotEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1000:
                statusText.setText("正在下载更新");
                // The sender must put an Integer in obj, or this cast throws ClassCastException.
                int count = (Integer) msg.obj;
                progressBar.setMax(count);
                // Converts bytes to megabytes by dividing twice by 1024; for example, 5242880
                // bytes gives 5.00Mb.
                float totalSize = count / 1024f / 1024f;
                totalSizeText.setText(" / " + sizeFormat.format(totalSize) + "Mb");
                AppLog.logInfo("下载设置最大值", count + "b == =" + totalSize + "m");
                totalBytes = count;
                break;

            case 2000:
                int current = (Integer) msg.obj;
                progressBar.setProgress(current);
                if (totalBytes != 0) {
                    // Divides as floats, then truncates. For example, 1572864 of 5242880 bytes
                    // gives 0.3 × 100 = 30%, and 99.9% would show as 99%.
                    int percent = (int) (((float) current / (float) totalBytes) * 100);
                    percentText.setText(percent + "%");
                }
                float currentSize = current / 1024f / 1024f;
                downloadedSizeText.setText(sizeFormat.format(currentSize) + "Mb");
                AppLog.logInfo("下载进度", current + "b == =" + currentSize + "m");

                break;

            default:
                break;
        }

    }
}
