/*
 * Holds the views of one download row and keeps them in step with that row's DownloadTask.
 * bindInfo fills name, status, action button, size text, progress bar and thumbnail from the
 * task's stored fields. After that, onDownloadEvent updates the same views from live bus events
 * for the task with the same id. statusText and updateButton turn a status code into the label and
 * into the button's text, clickability and style, and both paths share them. The view fields are
 * public and the list adapter fills them, so they must be set before bindInfo or any setter runs.
 */
package com.dalnelor.maingame.download;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import lib.android.tools.format.CipherOffsets;

import org.greenrobot.eventbus.Subscribe;

import java.text.DecimalFormat;

public class DownloadItemHolder {

    public View infoView;
    public CheckBox checkBox;
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public TextView speedView;
    public TextView statusView;
    public Button actionButton;
    public ProgressBar progressBar;
    public RelativeLayout deleteView;
    /**
     * The task shown now. The adapter rebinds recycled holders, so this changes over time, and
     * onDownloadEvent compares events against whichever task is current.
     */
    public DownloadTask info;

    /**
     * Used to read string and color resources, and passed on when a completed download is
     * recorded.
     */
    public Context context;

    /**
     * The holder registers itself on the bus here. The bus holds it, so finalize can only run after
     * the list adapter's unregisterHolders has taken it off when the list's screen closes.
     */
    public DownloadItemHolder(Context context) {
        EventBusProvider.getBus().register(this);
        this.context = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBusProvider.getBus().unregister(this);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public DownloadTask getInfo() {
        return info;
    }

    /**
     * Overwrites name, status, button, size, progress and icon from the task's stored values, so a
     * recycled holder drops its previous row's data in these views. The speed line and the
     * checkbox are not set here.
     */
    public void bindInfo(DownloadTask task) {
        info = task;
        setName(task.getName());
        setStatus(statusText(task.getStatus()));
        updateButton(task.getStatus());
        // The size line puts the amount so far before the total, matching the progress bar, whose
        // max is the total.
        String totalText = CipherOffsets.formatSize(task.getFileSize());
        String doneText = CipherOffsets.formatSize(task.getDoneSize());
        setSize(doneText + "/" + totalText);
        setProgress(task.getFileSize(), task.getDoneSize());
        // The thumbnail is requested at 120 by 120 and resolved against the API base URL.
        // displayImage loads it into iconView asynchronously with the shared default options.
        String url = ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(task.getIco(), 120, 120);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, iconView, ImageLoaderHelper.defaultOptions());
    }


    public void setName(String name) {
        nameView.setText(name);
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }

    public void setSize(String size) {
        sizeView.setText(size);
    }

    /**
     * updateButton passes 1 only for started and progress, and 2 for every other status it
     * handles.
     */
    public void setButtonStyle(int type) {//type: 1 暂停样式；其他 下载样式
        if (type == 1) {
            actionButton.setBackgroundResource(R.drawable.button_game_pause);
            actionButton.setTextColor(context.getResources().getColor(R.color.blacks));
        } else {
            actionButton.setBackgroundResource(R.drawable.button_game_down);
            actionButton.setTextColor(context.getResources().getColor(R.color.white));

        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to its current max. For
     * example, progress 5000 against an old max of 100 would be stored as 100.
     */
    public void setProgress(int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /**
     * Zero or negative hides the speed line, which is how most event cases clear it. A positive
     * value is divided by 1024 and shown with one decimal: 1536 becomes "1.5m/s".
     */
    public void setSpeed(int speed) {
        try {
            if (speed <= 0) {
                speedView.setVisibility(View.GONE);
            } else {
                speedView.setVisibility(View.VISIBLE);
                float speedMb = speed / 1024.00f;
                DecimalFormat df = new DecimalFormat("##0.0");
                String speedText = df.format(speedMb);

                if (speedMb > 0.00) {
                    speedView.setText(speedText + "m/s");
                } else {
                    speedView.setText(speed + "kb/s");
                }
            }
        } catch (Exception e) {
            AppLog.logInfo("类型转换错误", "下载速度");
        }

    }

    /**
     * Maps a status code to its display string. A code with no case, such as 42, is shown as
     * "[42]" instead of failing.
     */
    private String statusText(int status) {
        String ret = null;
        switch (status) {
            case FileDownloadStatus.INVALID_STATUS:
                ret = context.getString(R.string.text_download_init);
                break;
            case FileDownloadStatus.pending:
                ret = context.getString(R.string.text_download_pending);
                break;
            case FileDownloadStatus.connected:
                ret = context.getString(R.string.text_download_connected);
                break;
            case FileDownloadStatus.progress:
                ret = context.getString(R.string.text_download_progress);
                break;
            case FileDownloadStatus.error:
                ret = context.getString(R.string.text_download_error);
                break;
            case FileDownloadStatus.paused:
                ret = context.getString(R.string.text_download_pause);
                break;
            case FileDownloadStatus.completed:
                ret = context.getString(R.string.text_download_completed);
                break;
            case FileDownloadStatus.started:
                ret = context.getString(R.string.text_download_started);
                break;
            default:
                ret = "[" + status + "]";
        }

        return ret;
    }

    /**
     * Sets the action button for a status. Initial and pending disable it. Started and progress
     * offer pause in the pause style. Paused, connected, completed and installed each enable it
     * with their own label in the download style. Error sets only text and style. A status with no
     * case leaves the button as it was.
     */
    private void updateButton(int status) {

        switch (status) {
            case FileDownloadStatus.INVALID_STATUS:
                actionButton.setText(R.string.text_download_init);
                actionButton.setClickable(false);
                setButtonStyle(2);

                break;
            case FileDownloadStatus.pending:
                actionButton.setClickable(false);
                actionButton.setText(R.string.text_download_pending);
                setButtonStyle(2);

                break;

            case FileDownloadStatus.started:
            case FileDownloadStatus.progress:
                actionButton.setClickable(true);
                actionButton.setText(R.string.text_download_pause_button);
                setButtonStyle(1);
                break;
            case FileDownloadStatus.error:
                actionButton.setText(R.string.text_download_error);
                setButtonStyle(2);
                break;
            case FileDownloadStatus.paused:
                actionButton.setClickable(true);
                actionButton.setText(R.string.text_download_down_button);
                setButtonStyle(2);
                break;

            case FileDownloadStatus.connected:
                actionButton.setClickable(true);
                actionButton.setText(R.string.text_download_connected_button);
                setButtonStyle(2);
                break;

            case FileDownloadStatus.completed:
                actionButton.setClickable(true);
                actionButton.setText(R.string.text_download_install_button);
                setButtonStyle(2);
                break;
            // Reached only through bindInfo, since every onDownloadEvent case passes one of the
            // download library's codes.
            case DownloadManager.STATUS_INSTALLED:
                actionButton.setClickable(true);
                actionButton.setText(R.string.text_download_open);
                setButtonStyle(2);
                break;
            default:
                break;
        }
    }

    /**
     * Runs for each DownloadEvent posted to the bus, on every live holder. The stored task's
     * status is updated first, so a later rebind of this row shows the new state. The views then
     * follow the event's own status.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        // 只处理属于本条目的下载任务
        if (event.getDownloadTask().getId() == getInfo().getId()) {
            getInfo().setStatus(event.getDownloadTask().getStatus());
            switch (event.getStatus()) {


                // A warn event changes only the stored status: updateButton has no case for it, so
                // the views keep their current look.
                case FileDownloadStatus.warn:

                    updateButton(event.getStatus());
                    break;
                case FileDownloadStatus.INVALID_STATUS:
                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSpeed(0);
                    break;
                case FileDownloadStatus.pending:
                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSpeed(0);

                    break;
                case FileDownloadStatus.connected:
                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSpeed(0);

                    break;
                // Only progress and paused refresh the size text and the bar, using the event's
                // so-far and total. Progress also shows the task's current speed, while the other
                // cases except warn hide the speed with setSpeed(0).
                case FileDownloadStatus.progress:
                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSize(CipherOffsets.formatSize(event.getSoFar()) + "/" + CipherOffsets.formatSize(event.getTotal()));
                    setProgress(event.getTotal(), event.getSoFar());
                    setSpeed(event.getDownloadTask().getSpeed());
                    break;
                case FileDownloadStatus.error:
                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSpeed(0);
                    break;
                case FileDownloadStatus.paused:

                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSize(CipherOffsets.formatSize(event.getSoFar()) + "/" + CipherOffsets.formatSize(event.getTotal()));
                    setProgress(event.getTotal(), event.getSoFar());
                    setSpeed(0);

                    break;
                case FileDownloadStatus.completed:

                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    // On completion the package is recorded through DownloadHelper using the
                    // event's task, after the status text and button switch to the completed
                    // state.
                    DownloadHelper.getInstance().recordInstalledPackage(context, event.getTask());
                    setSpeed(0);
                    break;
                case FileDownloadStatus.started:

                    setStatus(statusText(event.getStatus()));
                    updateButton(event.getStatus());
                    setSpeed(0);
                    break;

            }


        }
    }
}
