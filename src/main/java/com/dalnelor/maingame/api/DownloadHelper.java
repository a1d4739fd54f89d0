/*
 * Groups download helpers for game entries. It turns server JSON into GameBean objects, taking
 * each game's default APK entry from its download link array. It hands games to DownloadManager,
 * announces new downloads over EventBus, and keeps TaskDao records in line with the packages
 * installed on the device. Task ids come from FileDownloader's id scheme over URL and save path,
 * so lookups here match the ids the downloader assigns. Two custom dialogs on the same layout
 * control installation and mobile-data downloads, and the remaining helpers set up the ad banner
 * and load bitmaps into views, collecting them for a later recycleBitmaps call.
 */
package com.dalnelor.maingame.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.bean.AdBanner;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.download.DownloadManager;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.EventBusInstance;
import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.download.TaskHolder;
import com.dalnelor.maingame.toolviews.imagecycleview.ImageCycleView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.app.util.ApkInstaller;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {

    /**
     * Created lazily by getInstance on first use and then kept; the instance methods read no
     * fields, so it only gives callers one shared object.
     */
    private static DownloadHelper instance;
    public static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /**
     * Does nothing when gameBean is null. Otherwise the TypeCodes event (value 1) and the
     * Counts(6) event are posted only after DownloadManager.enqueue has been called with the
     * bean's fields and the source tag.
     */
    public static void enqueueDownload(Context context, String source, GameBean gameBean) {
        if (gameBean != null) {
            DownloadManager.enqueue(context, gameBean.getFilepath(), gameBean.getName(), gameBean.getLogofile(), gameBean.getGamepackage(), gameBean.getId(), gameBean.getCp(), source);
            TypeCodes typeBean = new TypeCodes();
            typeBean.setTypeValue(1);
            EventBus.getDefault().post(typeBean);
            EventBus.getDefault().post(new Counts(6));
        }
    }
    /**
     * Installs at once when the autodowngame_change preference is true; otherwise shows a
     * two-button dialog. Cancel still installs the APK at the task's path, while confirm opens the
     * system accessibility settings and saves that path under the package preference key instead
     * of installing. On the dialog path context must be non-null because the builder uses it, and
     * confirm reads task without a null check.
     */
    public static void promptAutoInstall(final Context context, final com.liulishuo.filedownloader.BaseDownloadTask task){
        boolean autoInstall= MainApplication.preferenceHelper.getBooleanValue("autodowngame_change", false);
        if (autoInstall){
            if(context!=null && task!=null){
                ApkInstaller.install(context, new File(task.getPath()));
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            // The dialog is shown before setContentView because AlertDialog installs its own
            // layout when first shown, which would replace content set earlier; the views are then
            // looked up through the window.
            dialog.show();
            Window window = dialog.getWindow();
            dialog.setContentView(R.layout.layout_dialog_outapp);
            TextView cacel = window.findViewById(R.id.cacel);
            TextView  dialog_title= window.findViewById(R.id.dialog_title);
            TextView  dialog_message = window.findViewById(R.id.dialog_message);
            dialog_title.setText("提示");
            dialog_message.setText("您是否打开119游自动安装功能？");
            TextView confirm = window.findViewById(R.id.confirm);
            cacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(context!=null && task!=null){
                        ApkInstaller.install(context, new File(task.getPath()));
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    context.startActivity(intent);
                    dialog.dismiss();
                    MainApplication.preferenceHelper.setStringValueAndCommit("package", task.getPath());
                }
            });
        }
    }

    /**
     * Rebuilds the FileDownloader id from the URL and the exact save path and looks it up in
     * TaskDao. Returns null when either string is empty or no stored task has that id; since the
     * id depends on both strings, the same URL saved to another path finds a different task.
     */
    public static DownloadTask findDownloadTask(Context context,String downloadUrl,String filePath){
        DownloadTask task = null;
        if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(filePath)) {
            int taskId = com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(downloadUrl, filePath);
            TaskDao taskDao = TaskDao.getInstance(context);
            task = taskDao.getTaskById(taskId);
        }
        return task;
    }

    /**
     * Uses the same id scheme, but the path is FileDownloader's default save path for the URL, so
     * it matches only tasks saved there. Returns -1 when the URL or the derived path is empty.
     */
    public static int getTaskId(String downloadUrl) {
        String filePath= com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(downloadUrl);
        if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(filePath)) {
            return com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(downloadUrl, filePath);
        } else {
            return -1;
        }
    }
    // 设置广告banner
    public static void setupBanner(final Context context,ImageCycleView adView, final List<AdBanner> ads) {
        adView.setCycleMode(ImageCycleView.CycleMode.CYCLE_VIEW_NORMAL);//设置轮播的模式
        // A click on page pos opens GameDetialActivity with the ad's prop1 as gameID when prop1 is
        // non-empty, otherwise GameInfoDetialActivity with the ad's link. Ad image paths are
        // relative and get ApiUrls.BASE_URL prepended at display time.
        ImageCycleView.OnPageClickListener listener = new ImageCycleView.OnPageClickListener() {
            @Override
            public void onImageClick(int pos,View imageView) {
                String gameID=ads.get(pos).getProp1();
                String link=ads.get(pos).getImgADLinkUrl();
                if(StringUtils.isNotEmpty(gameID)){
                    Intent intent = new Intent(context, GameDetialActivity.class);
                    intent.putExtra("gameID", gameID);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context,GameInfoDetialActivity.class);
                    intent.putExtra("link", link);
                    context.startActivity(intent);
                }

            }
            @Override
            public void displayImage(String url, ImageView imageView) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + url, imageView, ImageLoaderHelper.bannerOptions());
            }
        };
        //设置图片资源
        ArrayList<String> imagePath = new ArrayList();
        // One empty description per image keeps both lists the same length, one entry per ad.
        ArrayList<String> imageDescri = new ArrayList();
        for(int i=0;i<ads.size();i++){
            imagePath.add(ads.get(i).getImgPath());
            imageDescri.add("");
        }
        adView.setImageResources(imageDescri, imagePath, listener);
        adView.setAutoCycle(false);
        adView.startImageCycle();//启动
    }
    /**
     * Returns an empty list when _Status is not 1. With status 1, _RESULT holds the games array as
     * a string. Each element is read twice: once by Gson into a GameBean, and once as a JSONObject
     * to pull the downloadlink string, itself a JSON array, which fillDownloadLink merges into the
     * bean. A game without downloadlink makes getString throw, and that JSONException ends the
     * whole parse instead of skipping the game.
     */
    public static List<GameBean> parseGameList(String result) throws JSONException {
        List<GameBean> games = new ArrayList();
        AppLog.logInfo("gamelist", result);
        JSONObject jsonObject = new JSONObject(result);
        int status = jsonObject.getInt("_Status");
        Gson gson = new Gson();
        if (status == 1) {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("_RESULT"));
            for (int j = 0; j < jsonArray.length(); j++) {
                String gameJson=jsonArray.getString(j);
                GameBean gameBean = gson.fromJson(gameJson, GameBean.class);
                // 解析下載鏈接
                JSONObject gameObject = new JSONObject(gameJson);
                String downloadlink = gameObject.getString("downloadlink");
                GameBean newGameBean=DownloadHelper.fillDownloadLink(downloadlink, gameBean);
                games.add(newGameBean);
            }
        }
        return games;
    }
    /**
     * Scans the link array for the first entry whose type is apk and defaultpackage is Y, copies
     * whichever of its fields are present onto bean, and stops; entries lacking either key are
     * skipped. For [{type:zip},{type:apk,defaultpackage:Y,filepath:p}] only the second entry
     * applies and filepath becomes p. The same bean is returned, mutated. Malformed JSON is only
     * printed, so the bean keeps the values Gson gave it.
     */
    public static GameBean fillDownloadLink(String downlaodLink, GameBean bean) {

        try {
            JSONArray jsonArray = new JSONArray(downlaodLink);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    boolean hasTypeAttr = json.has("type");
                    boolean hasDefaultPackageAttr = json.has("defaultpackage");
                    if (hasTypeAttr && hasDefaultPackageAttr) {
                        String fileType = json.getString("type");
                        String fileActive = json.getString("defaultpackage");
                        if (fileType.equals("apk") && fileActive.equals("Y")) {
                            if (json.has("filesize")) {
                                bean.setFilesize(json.getString("filesize"));
                            }
                            if (json.has("filepath")) {
                                bean.setFilepath(json.getString("filepath"));
                            }
                            if (json.has("type")) {
                                bean.setType(json.getString("type"));
                            }
                            if (json.has("link")) {
                                bean.setLink(json.getString("link"));
                            }
                            if (json.has("version")) {
                                bean.setVersion(json.getString("version"));
                            }
                            if (json.has("cp")) {
                                bean.setCp(json.getString("cp"));
                            }
                            if (json.has("thumnaillogofile")) {
                                bean.setThumnaillogofile(json.getString("thumnaillogofile"));
                            }

                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Posts a stat-only report (onlystat 1) for downloadTask, sending its game id, its extra as cp
     * and its atag as source. The user id is empty when no userBean is saved, and the reply is
     * only logged. A null task sends nothing.
     */
    public void reportDownloadStat(Context context, DownloadTask downloadTask) {
        if (downloadTask != null) {
            UserBean userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(context, "userBean");
            String userId = "";
            if (userBean != null) {
                userId = userBean.getId();
            }
            Map hashMap = new HashMap();
            hashMap.put("type", "apk");
            hashMap.put("id", userId);
            hashMap.put("gid", downloadTask.getGameId());
            hashMap.put("cp", downloadTask.getExtra());
            hashMap.put("source", downloadTask.getAtag());
            hashMap.put("onlystat", "1");
            ApiClient.getInstance().post(context, ApiUrls.DOWNLOAD_STAT_URL, hashMap, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str = new String(responseBody);
                    AppLog.logInfo("游戏下载完成服务器已经知晓", str);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }
    /**
     * Loads the drawable resource as a Bitmap and sets it on the view through ImageUtil. When a
     * list is given, each loaded bitmap is added to it so the caller can free them all with
     * recycleBitmaps. A null bitmap leaves both the view and the list unchanged.
     */
    public static void showBitmapInView(Context context, View view, int drawabeId, ArrayList<Bitmap> bitmaps) {
        Bitmap bm = ImageUtil.loadBitmap(context, drawabeId);
        if (bm != null) {
            ImageUtil.setDrawable(view, ImageUtil.toDrawable(context, bm));
            if (bitmaps != null) {
                bitmaps.add(bm);
            }
        }
    }

    /**
     * Follows showBitmapInView, but applies the drawable to the ImageView through
     * applyToImageView.
     */
    public static void showBitmapInImageView(Context context, ImageView imageView, int drawabeId, ArrayList<Bitmap> bitmaps) {
        Bitmap bm = ImageUtil.loadBitmap(context, drawabeId);
        if (bm != null) {
            ImageUtil.applyToImageView(imageView, ImageUtil.toDrawable(context, bm));
            if (bitmaps != null) {
                bitmaps.add(bm);
            }
        }
    }

    /**
     * Performs the same steps as showBitmapInView.
     */
    public static void showAltBitmapInView(Context context, View view, int drawabeId, ArrayList<Bitmap> bitmaps) {
        Bitmap bm = ImageUtil.loadBitmap(context, drawabeId);
        if (bm != null) {
            ImageUtil.setDrawable(view, ImageUtil.toDrawable(context, bm));
            if (bitmaps != null) {
                bitmaps.add(bm);
            }
        }
    }

    /**
     * Hands the list to ImageUtil only when it holds at least one bitmap; null and empty lists are
     * ignored.
     */
    public static void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            ImageUtil.recycleBitmaps(bitmaps);
        }
    }
    /**
     * Clears and reuses map, or makes a new one when it is null, then maps each game id to its
     * position in gameList. With duplicate ids the last position wins, so ids [a,b,a] give a→2 and
     * b→1. gameList must be non-null.
     */
    public Map<String, Integer> buildGameIndexMap(Map<String, Integer> map,List<GameBean> gameList) {
        if (map == null) {
            map = new HashMap();
        } else {
            map.clear();
        }
        for (int i = 0; i < gameList.size(); i++) {
            map.put(gameList.get(i).getId(), i);
        }
        return map;
    }
    /**
     * Keys tasks by game id, with later tasks replacing earlier ones that share an id. Returns
     * null, not an empty map, for a null or empty list, so callers must check for null.
     */
    public Map<String, DownloadTask> buildTaskMap(List<DownloadTask> downloadTasks) {
        Map<String, DownloadTask> taskMap = null;
        if (downloadTasks != null && downloadTasks.size() > 0) {
            taskMap = new HashMap();
            for (int i = 0; i < downloadTasks.size(); i++) {
                DownloadTask downloadTask = downloadTasks.get(i);
                taskMap.put(downloadTask.getGameId(), downloadTask);
            }
        }
        return taskMap;
    }

    /**
     * Any exception from TaskDao is caught and ends in a null result, just as when TaskDao itself
     * returns null.
     */
    public List<DownloadTask> getAllTasks(Context context) {
        List<DownloadTask> downloadTaskList = null;
        try {
            downloadTaskList = TaskDao.getInstance(context).getAllTasks();
        } catch (Exception e) {
        }
        return downloadTaskList;
    }

    /**
     * isOnlyWifi == 1 selects the message for a user who chose Wi-Fi-only downloads; any other
     * value selects the mobile-data warning. Confirm posts an existing task as a TaskHolder on
     * EventBusInstance's bus, or, with no task, enqueues gameBean as a new download tagged with
     * from. Cancel only closes the dialog.
     */
    public void showNetworkDownloadDialog(final Context context,final DownloadTask task,final GameBean gameBean,final String from,int isOnlyWifi){
        String msg="";
        if(isOnlyWifi==1){
            msg="您设置了仅在WIFI下载，是否继续下载（注意继续下载可能会消耗大量流量.）!";
        }else{
            msg="您目前正处于2G/3G/4G网络，继续下载将产生流量费用,是否继续下载？";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_outapp);
        TextView dialog_title = window.findViewById(R.id.dialog_title);
        TextView dialog_message = window.findViewById(R.id.dialog_message);
        TextView cacel = window.findViewById(R.id.cacel);
        TextView confirm = window.findViewById(R.id.confirm);
        confirm.setText("继续下载");
        dialog_title.setText("提示");
        dialog_message.setText(msg);
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(task!=null){
                    EventBusInstance.getBus().post(new TaskHolder(task));
                }else{
                    DownloadHelper.enqueueDownload(context, from, gameBean);
                }
            }
        });
    }

    /**
     * reset download stats
     */
    public void syncInstalledStatus(Context context) {

        // Brings every stored task in line with the installed package list. A task whose package
        // is installed is marked STATUS_INSTALLED. For a task whose package is absent, an
        // installed-marked task falls back to completed if its APK file still exists, or has its
        // record and file deleted if not; a completed task whose file is missing is deleted too.
        // Tasks without a package name are skipped.
        List<String> allPackages = AppUtils.getInstalledPackages(context);
        List<DownloadTask> alreadyAllTasks = getAllTasks(context);
        if (alreadyAllTasks != null && allPackages != null) {
            for (int i = 0; i < alreadyAllTasks.size(); i++) {
                int j;
                DownloadTask task = alreadyAllTasks.get(i);
                if (StringUtils.isNotEmpty(task.getGamePackage())) {
                    String tempPackageName = task.getGamePackage();
                    // The no-match case is decided only at j == size - 1. With packages [a,b] and
                    // a task for c, nothing happens at j = 0 and the fallback runs at j = 1. An
                    // empty package list means the loop body never runs and no task changes.
                    for (j = 0; j < allPackages.size(); j++) {
                        if (tempPackageName.equals(allPackages.get(j)) && task != null) {
                            TaskDao.getInstance(context).updateStatus(DownloadManager.STATUS_INSTALLED, task.getId());
                            AppLog.logInfo("修改状态为安装成功", "-901");
                            break;
                        } else if (j == allPackages.size() - 1) {
                            if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {
                                // 文件存在，修改为下载完成
                                if (AppUtils.fileExists(task.getPath())) {
                                    TaskDao.getInstance(context).updateStatus(FileDownloadStatus.completed, task.getId());
                                } else {// 文件不存在，删除数据库信息
                                    TaskDao.getInstance(context).deleteTaskAndFile(task.getId(), task.getPath());
                                }
                            } else {
                                // 已下载完成但文件不存在，并且不是安装成功,删除数据库文件和任务库记录
                                if (task.getStatus() == FileDownloadStatus.completed && !AppUtils.fileExists(task.getPath())) {
                                    TaskDao.getInstance(context).deleteTaskAndFile(task.getId(), task.getPath());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * reset download stats
     * @param context
     * @param  state
     * @param packageName
     */
    public void updateTaskStatus(Context context,int state,String packageName) {
        // State 1 marks the task for packageName as installed. State 2 reverts an installed-marked
        // task to completed if its file remains, or deletes its record and file if not; a task in
        // any other status is left alone. Any other state, an empty name or an unknown package
        // changes nothing.
        if(StringUtils.isNotEmpty(packageName)){
            TaskDao downloadTaskDao = TaskDao.getInstance(context);
            DownloadTask updateTask = downloadTaskDao.getTaskByPackage(packageName);
            if (updateTask != null) {
                if (state==1) {
                    TaskDao.getInstance(context).updateStatus(DownloadManager.STATUS_INSTALLED, updateTask.getId());
                } else if(state==2){
                    if (updateTask.getStatus() == DownloadManager.STATUS_INSTALLED){
                        //已删除安装文件，修改为下载完成
                        if (AppUtils.fileExists(updateTask.getPath())) {
                            TaskDao.getInstance(context).updateStatus(FileDownloadStatus.completed, updateTask.getId());
                        } else {
                            // 文件不存在，删除数据库信息
                            TaskDao.getInstance(context).deleteTaskAndFile(updateTask.getId(), updateTask.getPath());
                        }
                    }
                }
            }
        }
    }
    /**
     * 记录安装包的包名
     */
    public void recordInstalledPackage(Context context,DownloadTask task){
        // Reads the package name from the APK file at the task's path, not from an installed app,
        // and stores it on the task row keyed by its id as a string. If the archive cannot be
        // parsed, info is null and nothing is stored. task must be non-null.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(task.getPath(), PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String packageName = info.applicationInfo.packageName;
            TaskDao.getInstance(context).updatePackage(task.getId()+"", packageName);
        }
    }
}
