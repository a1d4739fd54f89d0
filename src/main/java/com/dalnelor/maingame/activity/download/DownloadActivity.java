/*
 * Shows every stored download task in a list and lets the user open a task's game detail page or,
 * after a long press, select tasks and delete them. onCreate runs findById, then inItView, which
 * syncs installed status and loads tasks from TaskDao into a DownloadListAdapter. The list
 * listeners set in findById later read that adapter and the downloadList field. The screen
 * registers with EventBus in findById and unregisters in onDestroy, and download events of type 3
 * or 4 reload the list through DownloadHelper. editMode, the adapter's selectable flag and the
 * visibility of actionLayout are always changed together by enterEditMode and exitEditMode.
 */
package com.dalnelor.maingame.activity.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.download.DownloadListAdapter;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.util.AppLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadActivity extends BaseActivity implements View.OnClickListener,ViewInitializer {
	private ListView listView;
	private List<DownloadTask> downloadList;
	private DownloadListAdapter adapter;
	private RelativeLayout titleLeftLayout;
	private TextView titleName;
	/**
	 * Value passed as the "TAG" extra when a row opens GameDetialActivity.
	 */
	private String extraTag = "DownloadActivity";
	private boolean reachedEnd = false;
	private View actionLayout;
	private View deleteButton;
	/**
	 * True from a long press until exitEditMode runs; it decides whether Back leaves edit mode or
	 * leaves the screen.
	 */
	private boolean editMode = false;
	private String logTag = "DownloadActivity1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		findById();
		inItView();
		inItData();
	}

	@Override
	public void onBackPressed() {
		// In edit mode Back only clears the selection and hides the action bar; the screen stays
		// open.
		if (this.editMode){
			this.exitEditMode();
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in findById, so events stop reaching this screen once it is
		// destroyed; the adapter's holders are released afterwards.
		EventBus.getDefault().unregister(this);
		adapter.unregisterHolders();
	}

	@Override
	public void findById() {
		// Registered before any view is looked up; onDestroy undoes it.
		EventBus.getDefault().register(this);
		titleLeftLayout = findViewById(R.id.title_left_linear);
		titleName = findViewById(R.id.title_name);
		listView = findViewById(R.id.listView);
		actionLayout = findViewById(R.id.actionLayout);
		deleteButton = findViewById(R.id.deleteButton);
		titleLeftLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		setListListeners();
	}

	@Override
	public void inItView() {
		titleName.setText("下载管理");
		// inItView must follow findById because it uses titleName and listView, and it must run
		// before any list callback because those read adapter and downloadList.
		DownloadHelper.getInstance().syncInstalledStatus(this);
		this.downloadList =TaskDao.getInstance(this).getAllTasks();
		adapter = new DownloadListAdapter(this, this.downloadList);
		listView.setAdapter(adapter);
	}

	@Override
	public void inItData() {

	}

	private void setListListeners() {
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动状态改变
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int
					visibleItemCount, int totalItemCount) {
				//滚动中..
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && reachedEnd ==false) {
					// 到了最后一项
					reachedEnd = true;
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//长按进入编辑(多选删除)
				enterEditMode(position);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
					position, long id) {
				//点击列表
				if(downloadList != null) {
					Intent intent = new Intent(DownloadActivity.this, GameDetialActivity.class);
					// position indexes downloadList directly, so that list must hold the same
					// rows, in the same order, as the adapter shows.
					intent.putExtra("gameID",downloadList.get(position).getGameId());
					intent.putExtra("TAG",extraTag);
					startActivity(intent);
				}
			}
		});
	}

	private void enterEditMode(int position) {
		editMode = true;
		adapter.setSelectable(true);
		// The long-pressed row becomes the first selected task.
		adapter.selectItem(this.downloadList.get(position));
		adapter.notifyDataSetChanged();
		actionLayout.setVisibility(View.VISIBLE);
	}
	private void exitEditMode() {
		editMode = false;
		adapter.setSelectable(false);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		actionLayout.setVisibility(View.GONE);
	}
	private void confirmDelete() {
		new AlertDialog.Builder(this).setTitle(R.string.text_delete_confirm_title).setMessage
								(R.string.text_delete_confirm_text).setPositiveButton(R.string.text_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button deletes; Cancel has an empty handler and just closes
						// the dialog.
						deleteCheckedItems();
					}
				}).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	private void deleteCheckedItems() {
		AppLog.logDebug(logTag, "removeCheckedItem");
		TaskDao taskDao = TaskDao.getInstance(this);
		List<DownloadTask> items = adapter.getSelectedItems();
		for(int i=0;i<items.size();i++) {
			DownloadTask item = items.get(i);
			// Each selected task is paused in FileDownloader by its id before its record and
			// temporary files are removed, and then it is dropped from downloadList.
			FileDownloader.getImpl().pause(item.getId());
			taskDao.deleteTaskAndTempFiles(item.getId(),item.getPath());
			this.downloadList.remove(item);
		}
		adapter.notifyDataSetChanged();
		// Leaving edit mode clears the adapter's selection, which the loop above has already used.
		this.exitEditMode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.deleteButton:{
				AppLog.logDebug(this.logTag, "deleteButton clicked, selected count="+ adapter.getSelectedItems().size());
				this.confirmDelete();
				break;
			}
			case R.id.title_left_linear:{
				finish();
			}
			default:break;
		}
	}
	@Subscribe
	public void onDownloadEvent(TypeCodes codes) {
		// Only event types 3 and 4 reload the list; other types are ignored here.
		if ((codes.getTypeValue() == 3)||(codes.getTypeValue() == 4)){
			reloadDownloads(this);
			if (adapter!=null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	public void reloadDownloads(Context context){
		List<DownloadTask> taskList = DownloadHelper.getInstance().getAllTasks(context);
		// the screen's list stays the adapter's, for clicks, the selection and deleting
		this.downloadList = taskList;
		if (this.adapter!=null){
			adapter.setItems(taskList);
			adapter.notifyDataSetChanged();
		}
	}
}
