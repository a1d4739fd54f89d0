/*
 * Backs a ListView of games, each row showing name, size, download count, rating, hot badge,
 * subscribe icon and a download button whose label follows the game's download state. getView
 * inflates or reuses a row and stores its holder in the shared holder field. bindGameInfo then
 * fills the row from the game, and updateDownloadButton sets the button from the task map keyed by
 * game id. A tap on the button goes through DownloadClickListener to handleGameClick, which
 * starts, pauses, resumes, installs or launches depending on the task's status.
 * refreshItemProgress and applyDownloadState push live progress into a single visible row without
 * rebinding the list.
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.download.DownloadEvent;
import com.dalnelor.maingame.download.DownloadManager;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.EventBusInstance;
import com.dalnelor.maingame.download.TaskHolder;
import com.dalnelor.maingame.toolviews.StarBar;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.StringUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import common.app.util.ApkInstaller;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GameListAdapter2 extends BaseAdapter {
	private List<GameBean> games;
	private Context context;
	/**
	 * Holder of the row most recently handled by getView; bindGameInfo writes into this field, so
	 * it must be called right after getView has set it.
	 */
	private GameItemViewHolder holder;
	/**
	 * Download tasks keyed by game id; a null map or a missing key makes the row show the plain
	 * download label.
	 */
	private Map<String, DownloadTask> downloadTasks;
	/**
	 * Passed to handleGameClick as the entrance code when a row's button is tapped.
	 */
	private String keyword ="";

	public GameListAdapter2(Context context) {
		this.context = context;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public void setGames(List<GameBean> games) {
		this.games = games;
	}

	public void setDownloadTasks(Map<String, DownloadTask> downloadTasks) {
		this.downloadTasks = downloadTasks;
	}
	@Override
	public int getCount() {
		if (this.games != null && this.games.size() >= 0) {
			return this.games.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.layout_home_item, null);
			holder = new GameItemViewHolder();
			holder.icon = convertView
					.findViewById(R.id.game_img);
			holder.hotBadge = convertView
					.findViewById(R.id.game_hot);
			holder.nameView = convertView
					.findViewById(R.id.game_name);
			holder.sizeView = convertView
					.findViewById(R.id.game_size);
			holder.downloadNumView = convertView
					.findViewById(R.id.game_downnum);
			holder.ratingBar = convertView
					.findViewById(R.id.game_ratingbar);
			holder.instructionView = convertView
					.findViewById(R.id.game_instruction);
			holder.downloadButton = convertView
					.findViewById(R.id.game_download);
			holder.subscribeIcon = convertView
					.findViewById(R.id.subscribe);
			holder.progressBar =
					convertView.findViewById(R.id.game_download_progressbar);

			convertView.setTag(holder);
		} else {
			holder = (GameItemViewHolder) convertView.getTag();
		}
		// 设置点击监听Listener
		DownloadClickListener clickListener = new DownloadClickListener(index);
		// A fresh listener is attached on every bind, so a recycled button always acts on the
		// position it now shows rather than the one it was created for.
		holder.downloadButton.setOnClickListener(clickListener);
		GameBean game = this.games.get(index);

		// Order matters: bindGameInfo reads the holder field just assigned above, and
		// updateDownloadButton then sets the button of the same row.
		bindGameInfo(game);
		this.updateDownloadButton(holder,game);

		return convertView;
	}

	public void bindGameInfo(GameBean game) {
		if (game != null) {
			holder.nameView.setText(game.getName());
			// The count is shown with the suffix 次 appended, e.g. 1200 becomes "1200次".
			holder.downloadNumView.setText(game.getDownloadnum()+"次");
			holder.sizeView.setText(game.getFilesize());
			holder.instructionView.setText(game.getInstruction());
			// Subscribed games get the game_unsubscribe drawable and all others get
			// game_subscribe.
			if(UserSession.isSubscribed(game.getId())) {
				holder.subscribeIcon.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context,
						R.mipmap.game_unsubscribe));
			}else{ holder.subscribeIcon.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context,
					R.mipmap.game_subscribe));
			}
			// An empty score leaves the stars as the recycled row had them; a non-empty score must
			// parse as a float, such as "4.5" giving 4.5, or parseFloat throws
			// NumberFormatException.
			if (StringUtils.isNotEmpty(game.getScore())) {
				float score = Float.parseFloat(game.getScore());
				holder.ratingBar.setStarMark(score);
			}

			// Any non-empty attribute name shows the hot badge; GONE, not INVISIBLE, removes it
			// from the row's layout.
			if (StringUtils.isNotEmpty(game.getAttributename())) {
				holder.hotBadge.setVisibility(View.VISIBLE);
			} else {
				holder.hotBadge.setVisibility(View.GONE);
			}

			// The icon URL is BASE_URL plus a 120 by 120 thumbnail path built from the logo file.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					ApiUrls.BASE_URL+ImageLoaderHelper.buildThumbnailUrl(game.getLogofile(), 120, 120),
					holder.icon,
					ImageLoaderHelper.defaultOptions());
		}

	}

	/**
	 * Sets the button's label, colors and background opacity from the stored task for this game,
	 * looked up by game id in downloadTasks. Completed shows the install label. Paused and
	 * progress fill the progress bar to done size over file size and use a transparent button
	 * background. Pending shows the wait label, and the installed status shows the open label.
	 * Without a map, or without a task for the game, the button falls back to the plain download
	 * label.
	 */
	public void updateDownloadButton(GameItemViewHolder viewHolder,GameBean game) {
		if (game != null) {
			if(downloadTasks!=null){
			DownloadTask task = downloadTasks.get(game.getId());
				if(task!=null){
					if(viewHolder!=null) {
						if (task.getStatus() == FileDownloadStatus.completed) {
							viewHolder.downloadButton.setText(R.string.text_download_install_button);
							viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
							viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
							// An alpha of 250 out of 255 keeps the background nearly opaque, while
							// the paused and progress branches use 0 to hide it.
							viewHolder.downloadButton.getBackground().setAlpha(250);
						} else if (task.getStatus() == FileDownloadStatus.paused) {
							viewHolder.downloadButton.setText(R.string.text_download_down_button);
							viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
							viewHolder.downloadButton.getBackground().setAlpha(0);
							// A file size of 2000 with 500 done fills a quarter of the bar.
							viewHolder.progressBar.setMax(task.getFileSize());
							viewHolder.progressBar.setProgress(task.getDoneSize());
						} else if (task.getStatus() == FileDownloadStatus.progress) {
							viewHolder.downloadButton.setText(R.string.text_download_pause_button);
							viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
							viewHolder.downloadButton.getBackground().setAlpha(0);
							viewHolder.progressBar.setMax(task.getFileSize());
							viewHolder.progressBar.setProgress(task.getDoneSize());
						} else if (task.getStatus() == FileDownloadStatus.pending) {
							viewHolder.downloadButton.setText(R.string.text_download_wait);
							viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
							viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
							viewHolder.downloadButton.getBackground().setAlpha(250);
						} else if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {
							viewHolder.downloadButton.setText(R.string.text_download_open);
							viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
							viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
							viewHolder.downloadButton.getBackground().setAlpha(250);
						}
					}
				}else {
					viewHolder.downloadButton.setText(R.string.text_download_down);
					viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
					viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.downloadButton.getBackground().setAlpha(250);
				}
			}else{
				viewHolder.downloadButton.setText(R.string.text_download_down);
				viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.downloadButton.getBackground().setAlpha(250);
			}
		}
	}

	/**
	 * Acts on a tap for one game. With no stored task it starts a new download, after any network
	 * prompt. With a task it pauses, resumes, installs or launches based on the task's status. A
	 * game without a file path only shows the gamenothing toast. entranceCode is passed on to the
	 * dialog and download calls; from a row tap it is the adapter's keyword.
	 */
	public void handleGameClick(Context appContext, String entranceCode, GameBean game) {
		if (game != null) {
			if(StringUtils.isNotEmpty(game.getFilepath())) {
				DownloadTask task=null;
				// The task is looked up by the file URL together with the downloader's default
				// save path computed from that URL.
				String fileName = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(game.getFilepath());
				task = DownloadHelper.findDownloadTask(appContext, game.getFilepath(), fileName);
				if (task == null) {
					// With "downgame_change" true, the dialog is shown for every network type
					// except 1. With it false, the dialog is shown only for network type 0. In
					// every other case the game goes straight to enqueueDownload.
					if (MainApplication.preferenceHelper.getBooleanValue("downgame_change", false)) {
						if (NetworkUtils.getNetworkType(appContext) != ConnectivityManager.TYPE_WIFI) {
							// The last argument is 1 in this branch and 2 in the mobile-only
							// branch; a new download passes the game and no task.
							DownloadHelper.getInstance().showNetworkDownloadDialog(appContext, null, game, entranceCode,1);
						} else {
							DownloadHelper.enqueueDownload(appContext,entranceCode, game);
						}
					} else {
						if (NetworkUtils.getNetworkType(appContext) == ConnectivityManager.TYPE_MOBILE) {
							DownloadHelper.getInstance().showNetworkDownloadDialog(appContext, null, game, entranceCode,2);
						} else {
							DownloadHelper.enqueueDownload(appContext,entranceCode, game);
						}
					}
				} else {
					// An installed game is launched by its package; with no package name or no
					// launch intent the tap does nothing.
					if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {
						if (StringUtils.isNotEmpty(task.getGamePackage())) {
							Intent startApp = appContext.getPackageManager().getLaunchIntentForPackage(task.getGamePackage());
							if (startApp != null) {
								appContext.startActivity(startApp);
							}
						}
					} else {
						int downTaskId = task.getId();
						int downloadFileStatus = com.liulishuo.filedownloader.FileDownloader.getImpl()
								.getStatusIgnoreCompleted(downTaskId);
						// fall back to the stored status when the downloader reports none
						if (downloadFileStatus == FileDownloadStatus.INVALID_STATUS) {
							downloadFileStatus = task.getStatus();
						}
						// 1. pause
						if (downloadFileStatus == FileDownloadStatus.pending
								|| downloadFileStatus == FileDownloadStatus.started
								|| downloadFileStatus == FileDownloadStatus.connected
								|| downloadFileStatus == FileDownloadStatus.progress) {
							// Any of the four active states is paused by task id, so a tap on a
							// running download pauses it.
							com.liulishuo.filedownloader.FileDownloader.getImpl().pause(downTaskId);
						} else if (downloadFileStatus == FileDownloadStatus.paused || downloadFileStatus == FileDownloadStatus.error) {
							if (MainApplication.preferenceHelper.getBooleanValue("downgame_change", false)) {
								if (NetworkUtils.getNetworkType(appContext) != ConnectivityManager.TYPE_WIFI) {
									DownloadHelper.getInstance().showNetworkDownloadDialog(appContext, task, null, entranceCode,1);
								} else {
									EventBusInstance.getBus().post(new TaskHolder(task));
								}
							} else {
								if (NetworkUtils.getNetworkType(appContext) == ConnectivityManager.TYPE_MOBILE) {
									DownloadHelper.getInstance().showNetworkDownloadDialog(appContext, task, null, entranceCode,2);
								} else {
									EventBusInstance.getBus().post(new TaskHolder(task));
								}
							}
						} else if (downloadFileStatus == FileDownloadStatus.completed) {
							// install
							ApkInstaller.install(appContext, new File(task.getPath()));
						} else if (downloadFileStatus == DownloadManager.STATUS_INSTALLED) {
							if (StringUtils.isNotEmpty(task.getGamePackage())) {
								Intent startApp = appContext.getPackageManager().getLaunchIntentForPackage(task.getGamePackage());
								if (startApp != null) {
									appContext.startActivity(startApp);
								}
							}
						}
					}
				}
			}else {
				Toast.makeText(appContext, R.string.gamenothing,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Remembers the row position it was created for and resolves the game from the current list at
	 * tap time, so it uses whatever list setGames last supplied.
	 */
	class DownloadClickListener implements View.OnClickListener {
		private int position;
		public DownloadClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			GameBean game = games.get(this.position);
			if(game!=null){
			    	 handleGameClick(context, keyword, game);
			      }
			   }
	}


	/**
	 * Caches one row's views so a reused row skips the view lookups; stored as the row view's tag.
	 */
	private class GameItemViewHolder {
		public ImageView icon;
		public ImageView hotBadge;
		public TextView nameView;
		public TextView sizeView;
		public TextView downloadNumView;
		public StarBar ratingBar;
		public TextView instructionView;
		public Button downloadButton;
		public ImageView subscribeIcon;
		private ProgressBar progressBar;
	}

	/**
	 * Updates one visible row without rebinding the list. The child index is the position minus
	 * the first visible position: position 7 with row 5 at the top is child 2. A row scrolled
	 * above the top or below the bottom has no child and is skipped.
	 */
	public void refreshItemProgress(DownloadEvent event, ListView view, int position) {
		int visiblePosition = view.getFirstVisiblePosition();
		int offset = position - visiblePosition;
		if (offset >= 0 && offset < view.getChildCount()) {
			View convertView = view.getChildAt(offset);
			// The tag is the holder set when the row was inflated in getView.
			GameItemViewHolder viewHolder = (GameItemViewHolder) convertView.getTag();
			viewHolder.downloadButton = convertView.findViewById(R.id.game_download);
			applyDownloadState(event,viewHolder);
		}

	}
	/**
	 * Maps one download event onto a row's button and progress bar. Progress and paused set the
	 * bar to soFar out of total, error shows the error label, and warn only restores the button
	 * background's opacity. A completed event also records the installed package through
	 * DownloadHelper.
	 */
	public void applyDownloadState(DownloadEvent event,GameItemViewHolder viewHolder){
		switch (event.getStatus()) {
			case FileDownloadStatus.warn:
				viewHolder.downloadButton.getBackground().setAlpha(250);
				break;

			case FileDownloadStatus.completed:
				viewHolder.downloadButton.setText(R.string.text_download_install_button);
				viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.downloadButton.getBackground().setAlpha(250);
				DownloadHelper.getInstance().recordInstalledPackage(context, event.getTask());
				break;

			case FileDownloadStatus.paused:
				viewHolder.downloadButton.setText(R.string.text_download_down_button);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.downloadButton.getBackground().setAlpha(0);
				// Both values come from the event, e.g. soFar 750 of total 3000 shows a quarter of
				// the bar.
				viewHolder.progressBar.setMax(event.getTotal());
				viewHolder.progressBar.setProgress(event.getSoFar());
				break;

			case FileDownloadStatus.error:
				viewHolder.downloadButton.setText(R.string.text_download_error);
				viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.downloadButton.getBackground().setAlpha(250);
				break;

			case FileDownloadStatus.INVALID_STATUS:// not start downloading
				viewHolder.downloadButton.setText(R.string.text_download_init);
				viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.downloadButton.getBackground().setAlpha(250);
				// falls through
			case FileDownloadStatus.pending:
				viewHolder.downloadButton.setText(R.string.text_download_wait);
				viewHolder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.downloadButton.getBackground().setAlpha(250);
				// falls through
			case FileDownloadStatus.started:
				viewHolder.downloadButton.setText(R.string.text_download_pause_button);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
				viewHolder.downloadButton.getBackground().setAlpha(0);
				viewHolder.progressBar.setMax(event.getTotal());
				viewHolder.progressBar.setProgress(event.getSoFar());
				// falls through
			case FileDownloadStatus.connected:
				viewHolder.downloadButton.setText(R.string.text_download_connected_button);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
				viewHolder.downloadButton.getBackground().setAlpha(0);
				viewHolder.progressBar.setMax(event.getTotal());
				viewHolder.progressBar.setProgress(event.getSoFar());
				break;

			case FileDownloadStatus.progress:
				viewHolder.downloadButton.setText(R.string.text_download_pause_button);
				viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
				viewHolder.downloadButton.getBackground().setAlpha(0);
				viewHolder.progressBar.setMax(event.getTotal());
				viewHolder.progressBar.setProgress(event.getSoFar());
				break;

			// Other statuses leave the row unchanged.
			default:
				break;
		}
	}

}
