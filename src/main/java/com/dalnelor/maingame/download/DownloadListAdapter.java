/*
 * Feeds a list with one row per DownloadTask, building or reusing a DownloadItemHolder for each
 * row and binding it to the task at that position. Each holder it creates is kept in holders so
 * that unregisterHolders can take them off the download bus. In selection mode, rows show
 * checkboxes whose changes land in selectedItems. Otherwise the row's action button acts on the
 * download according to its status, through ItemClickListener. The delete control opens a
 * confirmation dialog; confirming pauses the download and removes it from the database and the
 * list.
 */
package com.dalnelor.maingame.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.PackageUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import common.app.util.ApkInstaller;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
    private String TAG = "ListViewAdapter";

    private Context context;

    /**
     * Used by reference: removeItem removes from it directly, and setItems swaps it without
     * redrawing, so callers must call notifyDataSetChanged afterwards.
     */
    private List<DownloadTask> items;
    private boolean selectable = false;
    /**
     * Tasks ticked in selection mode. selectItem and checkListener fill it, and getView reads it
     * to restore each row's tick. Both writers skip tasks already present, so each task appears
     * once.
     */
    private List<DownloadTask> selectedItems;
    /**
     * Every holder getView has created, whether or not its view is still on screen.
     */
    private List<DownloadItemHolder> holders = new ArrayList<>();

    public DownloadListAdapter(Context context, List<DownloadTask> items) {
        this.context = context;
        this.items = items;
        this.selectedItems = new ArrayList<>();
    }

    public void setItems(List<DownloadTask> dataset) {
        items = dataset;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public List<DownloadTask> getSelectedItems() {
        return selectedItems;
    }

    public void selectItem(DownloadTask item) {
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Takes the rows' holders off the download bus, which holds them until then; the list's screen
     * calls this when it closes.
     */
    public void unregisterHolders() {
        for (DownloadItemHolder holder : holders) {
            EventBusProvider.getBus().unregister(holder);
        }
        holders.clear();
    }

    /**
     * Shared by all row checkboxes. Each box's tag holds the task its row shows, and getView sets
     * that tag before restoring the tick.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            AppLog.logInfo(TAG, "onCheckedChanged" + ", b=" + isChecked);
            DownloadTask task = (DownloadTask) compoundButton.getTag();
            if (isChecked) {
                if (!selectedItems.contains(task)) {
                    selectedItems.add(task);
                }
            } else {
                selectedItems.remove(task);
            }
        }

    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadItemHolder holder = null;
        if (convertView == null) {
            holder = new DownloadItemHolder(context);
            holders.add(holder);
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_download_item, null);
            holder.infoView = convertView.findViewById(R.id.infoView);
            holder.checkBox = convertView.findViewById(R.id.itemCheckBox);
            holder.iconView = convertView.findViewById(R.id.iconImageView);
            holder.nameView = convertView.findViewById(R.id.nameTextView);
            holder.sizeView = convertView.findViewById(R.id.sizeTextView);
            holder.statusView = convertView.findViewById(R.id.statusTextView);
            holder.actionButton = convertView.findViewById(R.id.game_download_status);
            holder.deleteView = convertView.findViewById(R.id.game_download_delete_reative);
            holder.progressBar = convertView.findViewById(R.id.game_download_progressbar);
            holder.speedView = convertView.findViewById(R.id.speedTextView);
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            convertView.setTag(holder);
        } else {
            holder = (DownloadItemHolder) convertView.getTag();
        }

        // A new listener is made on every call because a recycled row may now show a different
        // position.
        ItemClickListener listener = new ItemClickListener(position);
        holder.actionButton.setOnClickListener(listener);
        holder.deleteView.setOnClickListener(listener);


        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.bindInfo(items.get(position));
        // The tag must point at this row's task before setChecked runs, because a change in tick
        // fires checkListener, which reads the tag. For example, when a row is recycled from
        // ticked task A to unticked task B it gets unticked; with the old tag still set, A would
        // be dropped from the selection instead of B.
        holder.checkBox.setTag(items.get(position));
        holder.setChecked(selectedItems.contains(items.get(position)));
        return convertView;
    }

    /**
     * Handles the action button and the delete control of one row. position is the row's index as
     * of the last getView for that row.
     */
    public class ItemClickListener implements View.OnClickListener {

        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.game_download_status:
                    AppLog.logDebug(TAG, "onItemClick");
                    // In selection mode the action button does nothing.
                    if (!selectable) {
                        DownloadTask task = items.get(position);

                        // For an installed game the button opens it, provided the package is
                        // present and has a launch intent.
                        if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {
                            if (PackageUtils.isInstalled(task.getGamePackage())) {
                                Intent launchIntent = context
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(
                                                task.getGamePackage());
                                if (launchIntent != null) {
                                    context.startActivity(launchIntent);
                                }
                            }


                        } else {//按下载状态处理
                            int downloadId = task.getId();
                            // When this lookup gives 0, the task's stored status is used instead.
                            int status = FileDownloader.getImpl().getStatusIgnoreCompleted(downloadId);
                            if (status == FileDownloadStatus.INVALID_STATUS) {
                                status = task.getStatus();
                            }
                            // Active states pause the download. Paused or failed states resume it
                            // subject to the network check. A completed task is installed, and any
                            // other status does nothing.
                            switch (status) {
                                //待下载or进行中
                                case FileDownloadStatus.pending:
                                case FileDownloadStatus.started:
                                case FileDownloadStatus.connected:
                                case FileDownloadStatus.progress:
                                    // 暂停
                                    FileDownloader.getImpl().pause(downloadId);
                                    break;
                                //已暂停或出错
                                case FileDownloadStatus.paused:
                                case FileDownloadStatus.error:
                                    // With the "downgame_change" preference on, resuming goes
                                    // ahead directly only on Wi-Fi, and any other network gets a
                                    // dialog in mode 1. With it off, only a mobile connection gets
                                    // a dialog, in mode 2. Each dialog path breaks out of the
                                    // switch, so the TaskHolder post below is skipped.
                                    boolean wifiOnly = MainApplication.preferenceHelper.getBooleanValue("downgame_change", false);
                                    if (wifiOnly) {//只有改了设置才有用
                                        if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {// 直接下载
                                        } else {
                                            DownloadHelper.getInstance().showNetworkDownloadDialog(context, task, null, "down", 1);
                                            break;
                                        }
                                    } else {
                                        if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
                                            DownloadHelper.getInstance().showNetworkDownloadDialog(context, task, null, "down", 2);
                                            break;
                                        }
                                    }

                                    // Reached only on the direct path; posts the task, wrapped in
                                    // a TaskHolder, on EventBusInstance's bus.
                                    EventBusInstance.getBus().post(new TaskHolder(task));
                                    break;
                                //已完成下载
                                case FileDownloadStatus.completed:
                                    // A completed task installs from the file at its stored path.
                                    ApkInstaller.install(context, new File(task.getPath()));
                            }
                        }

                    }
                    break;
                case R.id.game_download_delete_reative:
                    showDeleteDialog(position);
                    break;
            }

        }
    }

    /**
     * position is fixed when the dialog opens; removeItem checks it against the list size at the
     * time of confirming.
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();

        // AlertDialog installs its own content when first shown, which would replace a layout set
        // earlier. So the layout is set after show(), and its views are then found on the window.
        dialog.setContentView(R.layout.layout_dialog_outapp);
        TextView cancel = window.findViewById(R.id.cacel);
        TextView confirm = window.findViewById(R.id.confirm);
        TextView title = window.findViewById(R.id.dialog_title);
        TextView message = window.findViewById(R.id.dialog_message);
        title.setText("确认删除");
        message.setText("您确定删除这个下载任务吗？");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing for a null list or a position past the end, such as position 3 in a list of 3.
     * Otherwise it deletes the task's record and temp files, removes the task from the shared list
     * and redraws. It then posts a TypeCodes with value 2 and a Counts of 6 on the default
     * EventBus.
     */
    private void removeItem(int position) {
        AppLog.logInfo(TAG, "removeCheckedItem");
        TaskDao dao = TaskDao.getInstance(context);
        if (items == null || items.size() <= position) {
            return;
        }
        DownloadTask info = items.get(position);
        // Pausing first stops the running download before its record and files are deleted.
        FileDownloader.getImpl().pause(info.getId());
        dao.deleteTaskAndTempFiles(info.getId(), info.getPath());
        items.remove(info);

        notifyDataSetChanged();
        TypeCodes typeCodes = new TypeCodes();
        typeCodes.setTypeValue(2);
        EventBus.getDefault().post(typeCodes);
        Counts counts = new Counts(6);
        EventBus.getDefault().post(counts);
    }

}
