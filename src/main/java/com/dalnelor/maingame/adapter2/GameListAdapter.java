/*
 * Binds a list of GameBean entries to RecyclerView rows and drives each row's download button.
 * Before the list is shown, the caller sets the games, a map of DownloadTask by game id and a page
 * type. The page type picks the row layout in onCreateViewHolder and the ranking, hot or default
 * decorations in bindInfo. Binding sets text and labels, then updateDownloadButton paints the
 * button from the recorded task state. updateItemProgress and applyDownloadState repaint a single
 * visible row from a DownloadEvent. GameItemClickListener handles clicks: it opens the detail
 * screen or calls startDownload to enqueue, pause, resume, install or launch.
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.api.DownloadHelper;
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

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 展示游戏列表的adapter类
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, read resources, start activities and check the network; startActivity
     * is called here without FLAG_ACTIVITY_NEW_TASK, so this must be an Activity context.
     */
    private Context context;
    /**
     * Compared against literal strings. "a_ranking_page" switches to the chart layout and rank
     * badges, and "a_typeapp_hot_page" only hides the subscribe icon. Any other value, including
     * the empty default, gets the plain list styling.
     */
    private String pageType = "";
    public GameListAdapter(Context context){
        this.context = context;
    }

    /**
     * Rows and click listeners index into this list by adapter position, so after replacing it the
     * adapter must be notified before positions line up again.
     */
    private List<GameBean> games;

    private List<String> tagList;

    /**
     * Keyed by game id from GameBean.getId(). A row with no entry, or a null map, shows the plain
     * download button.
     */
    private Map<String, DownloadTask> downloadTasks;


    public void setGames(List<GameBean> games) {
        // Stores the reference only; the caller triggers the refresh.
        this.games = games;
    }

    public void setDownloadTasks(Map<String, DownloadTask> downloadTasks){
        this.downloadTasks = downloadTasks;
    }

    public void setPageType(String pageType){
        this.pageType = pageType;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setGames.
        return games == null? 0 : games.size() ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent ,int viewType) {
        View view;
        // The layout is chosen per adapter, not per row: viewType is ignored, so every row uses
        // the layout for the current pageType. GameViewHolder is shared by both layouts, and
        // bindInfo touches chartsLeftLayout and hotView in every branch, so both layouts need
        // those ids.
        if(pageType.equals("a_ranking_page")){
            view = LayoutInflater.from(context).inflate(R.layout.layout_game_item_chart,
                    parent, false);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_home_item,
                    parent, false);
        }

        GameViewHolder holder = new GameViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GameViewHolder holder = (GameViewHolder) viewHolder;
        // A fresh listener captures this bind's position. The same listener serves both the row
        // and its button and tells them apart by view id in onClick.
        GameItemClickListener listener = new GameItemClickListener(position);
        holder.downloadButton.setOnClickListener(listener);
        holder.itemLayout.setOnClickListener(listener);
        GameBean game = games.get(position);
        // Text and labels are bound first, then the button is painted from the recorded task.
        bindInfo(holder,game,position);
        updateDownloadButton(holder, game);
    }

    /**
     * 列表条目的holder
     */
    class GameViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout itemLayout;
        public ImageView coverView;
        public ImageView hotView;
        public TextView nameView;
        public TextView sizeView;
        public TextView downloadNumView;
        public StarBar ratingBar;
        public TextView instructionView;
        public ImageView subscribeView;
        public Button downloadButton;
        public RelativeLayout chartsLeftLayout;
        public ImageView chartsLeftImage;
        public TextView chartsLeftText;
        private ProgressBar progressBar;// 显示下载的进度条
        private TextView marketPriceView;
        private TextView discountView;//折扣
        private TextView cashbackView;//返利
        private ImageView giftView;//礼包
        public GameViewHolder(View itemView){
            super(itemView);
            itemLayout = itemView.findViewById(R.id.game_item);
            coverView = itemView.findViewById(R.id.game_img);
            hotView = itemView.findViewById(R.id.game_hot);
            nameView = itemView.findViewById(R.id.game_name);
            sizeView = itemView.findViewById(R.id.game_size);
            downloadNumView = itemView.findViewById(R.id.game_downnum);
            ratingBar = itemView.findViewById(R.id.game_ratingbar);
            instructionView = itemView.findViewById(R.id.game_instruction);
            subscribeView = itemView.findViewById(R.id.subscribe);
            downloadButton = itemView.findViewById(R.id.game_download);
            chartsLeftLayout = itemView.findViewById(R.id.game_charts_left_relative);
            chartsLeftImage = itemView.findViewById(R.id.game_charts_left_img);
            chartsLeftText = itemView.findViewById(R.id.game_charts_left_txt);
            progressBar = itemView.findViewById(R.id.game_download_progressbar);
            marketPriceView = itemView.findViewById(R.id.game_shichang);
            discountView = itemView.findViewById(R.id.game_zhekou);//折扣比例
            cashbackView = itemView.findViewById(R.id.game_fanxian);//现金返利
            giftView = itemView.findViewById(R.id.game_gift);
        }
    }

    /**
     * 绑定数据
     * @param holder
     * @param game
     * @param position
     */
    public void bindInfo(GameViewHolder holder,GameBean game,int position){
        if(game!= null){
            holder.nameView.setText(game.getName());
            // An empty download count shows "0次", so the text is always rewritten for a recycled
            // row.
            if(StringUtils.isNotEmpty(game.getDownloadnum())){
                holder.downloadNumView.setText(game.getDownloadnum()+"次");
            }else {
                holder.downloadNumView.setText("0次");
            }
            holder.sizeView.setText(game.getFilesize());
            holder.instructionView.setText(game.getInstruction());
            // The score is a decimal string, e.g. "4.5" becomes 4.5f for the star bar; a
            // non-numeric string makes parseFloat throw NumberFormatException.
            if(StringUtils.isNotEmpty(game.getScore())){
                float score = Float.parseFloat(game.getScore());
                holder.ratingBar.setStarMark(score);
            }
            //游戏折扣标签(折扣比例)
            if(StringUtils.isNotEmpty(game.getGameagio())){
                holder.discountView.setVisibility(View.VISIBLE);
                holder.discountView.setText(game.getGameagio());
            }else {
                holder.discountView.setVisibility(View.GONE);
            }
            //游戏返利标签
            if(StringUtils.isNotEmpty(game.getGamegold())){
                holder.cashbackView.setVisibility(View.VISIBLE);
                holder.cashbackView.setText(game.getGamegold());
            }else {
                holder.cashbackView.setVisibility(View.GONE);
            }

            if(StringUtils.isNotEmpty(game.getGametime())){
                holder.marketPriceView.setVisibility(View.VISIBLE);
                holder.marketPriceView.setText(game.getGametime());
            }else {
                holder.marketPriceView.setVisibility(View.GONE);
            }
            //游戏礼包标签
            if(StringUtils.isNotEmpty(game.getGamegift())){
                // Only the presence of gift data matters; its text is not displayed.
                holder.giftView.setVisibility(View.VISIBLE);
            }else {
                holder.giftView.setVisibility(View.GONE);
            }
            // Requests a 120 by 120 thumbnail by appending the path built by ImageLoaderHelper to
            // ApiUrls.BASE_URL; Universal Image Loader then loads it asynchronously into
            // coverView.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(game.getLogofile(), 120, 120),
                    holder.coverView, ImageLoaderHelper.defaultOptions());
            // Ranking rows hide the hot and subscribe icons and show a rank at the left. Positions
            // 0 to 2 get the charts1 to charts3 images, and later positions show their 1-based
            // number, so position 3 shows "4".
            if(pageType.equals("a_ranking_page")){
                holder.hotView.setVisibility(View.GONE);
                holder.subscribeView.setVisibility(View.GONE);
                holder.chartsLeftLayout.setVisibility(View.VISIBLE);
                if(position == 0){//显示第1个排名
                    holder.chartsLeftImage.setVisibility(View.VISIBLE);
                    holder.chartsLeftText.setVisibility(View.GONE);
                    holder.chartsLeftImage.setImageDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.charts1));
                }else  if(position == 1){//显示第2个排名
                    holder.chartsLeftImage.setVisibility(View.VISIBLE);
                    holder.chartsLeftText.setVisibility(View.GONE);
                    holder.chartsLeftImage.setImageDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.charts2));
                }else   if(position == 2){//显示第3个排名
                    holder.chartsLeftImage.setVisibility(View.VISIBLE);
                    holder.chartsLeftText.setVisibility(View.GONE);
                    holder.chartsLeftImage.setImageDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.charts3));
                }else{//其余排名显示数字
                    holder.chartsLeftImage.setVisibility(View.GONE);
                    holder.chartsLeftText.setVisibility(View.VISIBLE);
                    holder.chartsLeftText.setText(""+(position+1));
                }
            }else if(pageType.equals("a_typeapp_hot_page")){//热门
                // Hot pages change only the subscribe icon.
                holder.subscribeView.setVisibility(View.GONE);
            }else{
                holder.chartsLeftLayout.setVisibility(View.GONE);
                holder.subscribeView.setVisibility(View.GONE);
                //专属游戏标签
                if(StringUtils.isNotEmpty(game.getAttributename())){
                    // The hot icon marks games whose attribute name is set.
                    holder.hotView.setVisibility(View.VISIBLE);
                }else {
                    holder.hotView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 更新下载的状态
     *
     * @param holder
     */
    public void updateDownloadButton(GameViewHolder holder, GameBean game) {
        // Looks up the game's task by id and maps its recorded status to button text, text color,
        // background alpha and progress. Alpha 250 gives an almost opaque filled button, and alpha
        // 0 makes the background transparent.
        if(game != null){
            if(downloadTasks!= null){
                DownloadTask task = downloadTasks.get(game.getId());
                if (task != null) {
                    if (holder != null) {
                        if (task.getStatus() == FileDownloadStatus.completed) {//下载完成；调起安装
                            holder.downloadButton.setText(R.string.text_download_install_button);
                            holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                            holder.downloadButton.getBackground().setAlpha(250);
                        } else if (task.getStatus() == FileDownloadStatus.paused) {
                            holder.downloadButton.setText(R.string.text_download_down_button);
                            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                            holder.downloadButton.getBackground().setAlpha(0);
                            // Paused and in-progress states size the bar from the task: max is the
                            // file size and progress is the done size, so 40 done of 100 fills
                            // 40%.
                            holder.progressBar.setMax(task.getFileSize());
                            holder.progressBar.setProgress(task.getDoneSize());
                        }else if (task.getStatus() == FileDownloadStatus.progress) {
                            holder.downloadButton.setText(R.string.text_download_pause_button);
                            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
                            holder.downloadButton.getBackground().setAlpha(0);
                            holder.progressBar.setMax(task.getFileSize());
                            holder.progressBar.setProgress(task.getDoneSize());
                        }  else if (task.getStatus() == FileDownloadStatus.pending) {//等待中
                            holder.downloadButton.setText(R.string.text_download_wait);
                            holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                            holder.downloadButton.getBackground().setAlpha(250);
                        } else if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {//打开运行
                            holder.downloadButton.setText(R.string.text_download_open);
                            holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                            holder.downloadButton.getBackground().setAlpha(250);
                        }
                    }
                } else {//没有下载的
                    // No task for this game: the bar is reset to 0 so a recycled row shows no
                    // progress from another game.
                    holder.downloadButton.setText(R.string.text_download_down);
                    holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                    holder.progressBar.setProgress(0);
                    holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                    holder.downloadButton.getBackground().setAlpha(250);
                }
            }else {
                // With no task map at all, every row shows the same initial download state.
                holder.downloadButton.setText(R.string.text_download_down);
                holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.progressBar.setProgress(0);
                holder.downloadButton.getBackground().setAlpha(250);
            }
        }
    }




    /**
     * 条目点击:进入游戏详情页或开始下载
     */
    class GameItemClickListener implements  View.OnClickListener{
        private int position;

        public GameItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The game is fetched at click time, using the position captured when the row was
            // bound.
            GameBean game = games.get(position);
            switch (view.getId()){
                case R.id.game_item:
                    if(game!= null){
                        // The row opens the detail screen and passes the game id as the "gameID"
                        // extra.
                        Intent intent = new Intent(context, GameDetialActivity.class);
                        intent.putExtra("gameID", game.getId());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.game_download:
                    if(game != null){
                        // The button delegates to startDownload, which chooses between starting,
                        // pausing, resuming, installing and launching.
                        startDownload(context,pageType,game);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 开始下载,先根据网络状态判断是否需要提示
     */
    public void startDownload(Context context,String pageType,GameBean gameInfo) {
        if(gameInfo != null){
            // Without a file path there is nothing to download, so the user gets the gamenothing
            // toast instead.
            if (StringUtils.isNotEmpty(gameInfo.getFilepath())) {
                // The save path is FileDownloader's default for this URL. The URL and path
                // together locate an existing task record, and null means the game was never
                // queued.
                String fileName = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(gameInfo.getFilepath());
                DownloadTask downloadTask = DownloadHelper.findDownloadTask(context, gameInfo.getFilepath(), fileName);
                if (downloadTask == null) {
                    // The "downgame_change" preference, false by default, restricts downloads to
                    // Wi‑Fi. When it is on, any non-Wi‑Fi network shows the dialog in mode 1. When
                    // it is off, only a mobile network shows it, in mode 2. Either way the method
                    // returns and the dialog takes over. Example: preference off and on mobile
                    // data gives mode 2 and no enqueue; on Wi‑Fi the code falls through to
                    // enqueueDownload.
                    boolean wifiOnly = MainApplication.preferenceHelper.getBooleanValue("downgame_change", false);
                    if (wifiOnly) {
                        if (NetworkUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
                            DownloadHelper.getInstance().showNetworkDownloadDialog(context, null, gameInfo, pageType, 1);
                            return;
                        }
                    } else {
                        if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
                            DownloadHelper.getInstance().showNetworkDownloadDialog(context, null, gameInfo, pageType, 2);
                            return;
                        }
                    }
                    DownloadHelper.enqueueDownload(context, pageType,gameInfo);
                } else {
                    if (downloadTask.getStatus() == DownloadManager.STATUS_INSTALLED) {//如果是打开状态
                        // An installed game is launched through its package's launch intent. If
                        // the package name is empty or the package has no launch intent, the click
                        // does nothing.
                        if (StringUtils.isNotEmpty(downloadTask.getGamePackage())) {//如果包名不为空,则打开程序
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(downloadTask.getGamePackage());
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        int taskId = downloadTask.getId();
                        // getStatusIgnoreCompleted asks the running FileDownloader about this task
                        // id.
                        int status = com.liulishuo.filedownloader.FileDownloader.getImpl().getStatusIgnoreCompleted(taskId);
                        // 下载器中没有状态时使用记录中的状态
                        if (status == FileDownloadStatus.INVALID_STATUS) {
                            status = downloadTask.getStatus();
                        }
                        // Any active state (pending, started, connected or progress) is paused, so
                        // tapping a running download pauses it.
                        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected || status == FileDownloadStatus.progress) {
                            com.liulishuo.filedownloader.FileDownloader.getImpl().pause(taskId);
                        } else if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) {
                            // Paused or failed downloads go through the same network check as new
                            // ones; the dialog receives the existing task instead of the GameBean.
                            // If the check passes, the download resumes by posting a TaskHolder on
                            // the event bus.
                            boolean wifiOnly = MainApplication.preferenceHelper.getBooleanValue("downgame_change", false);
                            if (wifiOnly) {
                                if (NetworkUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
                                    DownloadHelper.getInstance().showNetworkDownloadDialog(context, downloadTask, null, pageType, 1);
                                    return;
                                }
                            } else {
                                if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
                                    DownloadHelper.getInstance().showNetworkDownloadDialog(context, downloadTask, null, pageType, 2);
                                    return;
                                }
                            }
                            final DownloadTask task = downloadTask;
                            EventBusInstance.getBus().post(new TaskHolder(task));
                        } else if (status == FileDownloadStatus.completed) {
                            // A completed file is handed to the installer from the task's stored
                            // path.
                            final File apkfile = new File(downloadTask.getPath());
                            common.app.util.ApkInstaller.install(context, apkfile);
                        }
                    }
                }
            } else {
                Toast.makeText(context, R.string.gamenothing, Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * 更新每个条目的状态
     *
     * @param downloadEvent
     * @param recyclerView
     * @param position
     */
    public void updateItemProgress(DownloadEvent downloadEvent, RecyclerView recyclerView, int position) {
        // The cast requires the RecyclerView to use a LinearLayoutManager. The child index is the
        // adapter position minus the first visible position: with first visible 3 and position 5,
        // the child is 2. Positions above the screen give a negative offset and are skipped, and
        // the null check covers rows with no attached child.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPos = llm.findFirstVisibleItemPosition();//可见的第一个条目
        if (position - firstPos >= 0) {
            View view = llm.getChildAt(position - firstPos);
            if (view != null) {
                GameViewHolder holder = (GameViewHolder) recyclerView.getChildViewHolder(view);

                if(holder != null){
                    // The button is looked up again from the row view before the state is painted.
                    holder.downloadButton = view.findViewById(R.id.game_download);
                    applyDownloadState(downloadEvent,holder);
                }
            }
        }
    }

    public void applyDownloadState(DownloadEvent event, GameViewHolder holder){
        // Paints the row from a live DownloadEvent rather than the stored task, using the event's
        // total and soFar for the bar. Unlike updateDownloadButton, it also handles warn, error,
        // INVALID_STATUS, started and connected. Statuses not listed leave the row unchanged.
        switch (event.getStatus()) {
            case FileDownloadStatus.warn:
                // warn only restores the background opacity and keeps the current text.
                holder.downloadButton.getBackground().setAlpha(250);
                break;
            case FileDownloadStatus.completed:
                holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.downloadButton.setText(R.string.text_download_install_button);
                holder.downloadButton.getBackground().setAlpha(250);
                // Besides repainting, completion passes the finished task to
                // recordInstalledPackage.
                DownloadHelper.getInstance().recordInstalledPackage(context, event.getTask());
                break;
            case FileDownloadStatus.paused:
                holder.downloadButton.setText(R.string.text_download_down_button);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.downloadButton.getBackground().setAlpha(0);
                holder.progressBar.setMax(event.getTotal());
                holder.progressBar.setProgress(event.getSoFar());
                break;
            case FileDownloadStatus.error:
                holder.downloadButton.setText(R.string.text_download_error);
                holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.downloadButton.getBackground().setAlpha(250);
                break;
            case FileDownloadStatus.INVALID_STATUS:
                holder.downloadButton.setText(R.string.text_download_init);
                holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.downloadButton.getBackground().setAlpha(250);
                break;
            case FileDownloadStatus.pending:
                holder.downloadButton.setText(R.string.text_download_wait);
                holder.downloadButton.setBackgroundResource(R.drawable.button_game_down);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.downloadButton.getBackground().setAlpha(250);
                break;
            case FileDownloadStatus.started:
                holder.downloadButton.setText(R.string.text_download_pause_button);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
                holder.downloadButton.getBackground().setAlpha(0);
                holder.progressBar.setMax(event.getTotal());
                holder.progressBar.setProgress(event.getSoFar());
            case FileDownloadStatus.connected:
                holder.downloadButton.setText(R.string.text_download_connected_button);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
                holder.downloadButton.getBackground().setAlpha(0);
                holder.progressBar.setMax(event.getTotal());
                holder.progressBar.setProgress(event.getSoFar());
                break;
            case FileDownloadStatus.progress:
                holder.downloadButton.setText(R.string.text_download_pause_button);
                holder.downloadButton.setTextColor(context.getResources().getColor(R.color.blacks));
                holder.downloadButton.getBackground().setAlpha(0);
                holder.progressBar.setMax(event.getTotal());
                holder.progressBar.setProgress(event.getSoFar());
                break;
            default:
                break;
        }
    }
}
