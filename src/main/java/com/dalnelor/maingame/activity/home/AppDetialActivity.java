/*
 * Shows the detail page for one game and lets the user download, pause, resume, install or open
 * it, subscribe or unsubscribe to it, and post a comment on it. The game comes either as a
 * serialized GameBean in the launching intent or is fetched by ID from the detail endpoint; either
 * way bindGameInfo fills the header and setupViewPager builds a two-page pager (intro, comments)
 * driven by a RadioGroup and a sliding underline. The single detailButton switches mode by its
 * label: the comment prompt text opens the comment popup, and any other label runs the download
 * state machine in handleDetailButtonClick. Download and state events from the event buses keep
 * downloadTask, the button label and the progress bar in step, so onCreate must run findById,
 * inItView and inItData in that order, and onDestroy must undo the bus registrations.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.CommentBean;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.SessionHolder;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.download.DownloadEvent;
import com.dalnelor.maingame.download.DownloadManager;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.EventBusInstance;
import com.dalnelor.maingame.download.EventBusProvider;
import com.dalnelor.maingame.download.TaskHolder;
import com.dalnelor.maingame.toolviews.BottomPopupWindow;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.StarBar;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情界面
 */
public class AppDetialActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
    private RadioButton introRadioButton;
    private RadioButton gitRadioButton;
    private RadioButton commRadioButton;
    private RadioButton infoRadioButton;
    //评论输入框
    private EditText commentEdit;
    //标题Title控件
    private TextView titleText;
    /**
     * Tabs and pager mirror each other: a checked id selects a pager page in bindTabListeners, and
     * onPageSelected checks the matching button, which fires the checked-change listener again.
     */
    private RadioGroup detailRadioGroup;
    /**
     * Gets an adapter only in setupViewPager, so until game data is available it stays empty; once
     * set it holds IntroFragment at index 0 and CommentListFragment at index 1.
     */
    private ViewPager viewPager;
    //标题左箭头布局
    private RelativeLayout titleLeftLayout;
    //标题右箭头布局
    private ImageView titleRightImage;
    //游戏logo
    private ImageView gameImage;
    //游戏名称
    private TextView gameNameView;
    //游戏评分
    private StarBar ratingBar;
    //游戏类别
    private TextView gameTypeView;
    //下载次数
    private TextView gameDownNumView;
    //游戏下载进度
    private ProgressBar downloadProgressBar;
    //下载总数
    private TextView downNumView;
    //详情按钮
    private Button detailButton;
    //tab的滑动线
    private TextView tabLineView;
    //订阅游戏按钮
    private Button subscribeButton;
    //评论窗口控件
    private BottomPopupWindow commentPopup;
    //屏幕宽度
    private int screenWidth;
    //标识
    private final String pageTag = "a_gamedetial_page";
    //游戏下载实体类
    private DownloadTask downloadTask;
    //游戏实体类
    private GameBean gameBean;
    //指定游戏ID
    private String gameId;
    //用户实体类
    private UserBean userInfo;
    //bitmap回收器
    private ArrayList<Bitmap> bitmapCache = new ArrayList<>();

    /**
     * The three calls depend on each other: findById binds views and registers on the buses,
     * inItView copies the intent extras into gameBean and gameId, and inItData reads those fields
     * to decide whether to bind at once or fetch, so swapping the last two would always leave
     * gameBean null at that decision.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detial);
        findById();
        inItView();
        inItData();
    }

    /**
     * Pairs with the registrations in findById; the bitmaps released here are those collected
     * through the cache list passed to every showBitmapInView call for the subscribe icon.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //回收bitmap
        DownloadHelper.recycleBitmaps(bitmapCache);
        bitmapCache = null;
        //取消注册
        EventBusProvider.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Registration on both buses happens here, before any game data exists, so events can arrive
     * while gameBean is still null; onDownloadEvent returns early in that case and
     * onStateChangeEvent only touches views, which are bound below.
     */
    @Override
    public void findById() {
        //注册
        EventBusProvider.getBus().register(this);
        EventBus.getDefault().register(this);
        //找到标题的名称
        titleText = findViewById(R.id.title_name);
        //标题左控件
        titleLeftLayout = findViewById(R.id.title_left_linear);
        //标题右控件
        titleRightImage = findViewById(R.id.title_right_imgview);
        // Shows the download count in the title bar; it is filled by setTitleDownNum here and
        // again whenever a TypeCodes event with value 1 arrives.
        downNumView = findViewById(R.id.down_num);
        //游戏logo
        gameImage = findViewById(R.id.game_img);
        //游戏名称
        gameNameView = findViewById(R.id.game_name);
        //游戏评分
        ratingBar = findViewById(R.id.game_ratingbar);
        //游戏类别
        gameTypeView = findViewById(R.id.game_type);
        //下载次数
        gameDownNumView = findViewById(R.id.game_downnum);
        //游戏详情按钮
        detailButton = findViewById(R.id.game_detial_button);
        //游戏下载进度
        downloadProgressBar = findViewById(R.id.game_download_progressbar);
        //订阅游戏按钮
        subscribeButton = findViewById(R.id.game_subscribe);
        //titleLine
        tabLineView = findViewById(R.id.id_tab_line_iv);
        //隐藏订阅按钮
        subscribeButton.setVisibility(View.GONE);
        //RadioGroup
        detailRadioGroup = findViewById(R.id.game_detial_radioGroup);
        //游戏简介
        introRadioButton = findViewById(R.id.game_interoduction);
        //游戏攻略
        gitRadioButton = findViewById(R.id.game_git);
        //游戏评论
        commRadioButton = findViewById(R.id.game_comm);
        //游戏信息
        infoRadioButton = findViewById(R.id.game_info);
        //viewpager
        viewPager = findViewById(R.id.gamedetial_viewPager);
        //设置预加载的页面数量
        viewPager.setOffscreenPageLimit(3);
        // Must run after viewPager and detailRadioGroup are assigned above, because the listeners
        // it installs dereference both.
        bindTabListeners();
        //绑定事件
        titleLeftLayout.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        downNumView.setOnClickListener(this);
        //设置星级监听
        ratingBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                //不作任何事件
            }
        });
    }

    /**
     * Either extra may be missing; when both are present, inItData uses gameBean and ignores
     * gameId, and when neither is present the page stays unfilled.
     */
    @Override
    public void inItView() {
        setTitleDownNum(downNumView);
        //显示
        titleRightImage.setVisibility(View.VISIBLE);
        //设置一下标题的名称
        titleText.setText(R.string.text_game_detial);
        //判断游戏类对象是否有值
        if (getIntent().getSerializableExtra("gameBean") != null) {
            gameBean = (GameBean) getIntent().getSerializableExtra("gameBean");
        }
        if (getIntent().getStringExtra("gameID") != null) {
            gameId = getIntent().getStringExtra("gameID");
        }
        //设置滑动条的宽度
        updateTabLineWidth();
    }

    /**
     * 更新滑动Line空间宽度
     */
    private void updateTabLineWidth() {
        // Reads the full display width in pixels; the result is kept in screenWidth because
        // onPageScrolled reuses it on every scroll frame.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        //得到屏幕的宽度
        screenWidth = dpMetrics.widthPixels;
        //得到滑动线的布局参数
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLineView.getLayoutParams();
        // The underline is a quarter of the screen wide; for a 1080-pixel screen the width is 540
        // - 270 = 270 pixels.
        layoutParams.width = screenWidth / 2 - screenWidth / 4;
        //左边距
        layoutParams.leftMargin = screenWidth / 2 / 2 / 2;
        //设置好参数
        tabLineView.setLayoutParams(layoutParams);
    }

    /**
     * 显示游戏信息
     */
    public void bindGameInfo() {
        // A null gameBean leaves every view as laid out; only a game with a file path gets an
        // existing download task looked up.
        if (gameBean != null) {
            //判断是否有下载地址
            if (gameBean.getFilepath() != null) {
                //检测当是否有下载
                String fileName = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(gameBean.getFilepath());
                downloadTask = DownloadHelper.findDownloadTask(AppDetialActivity.this, gameBean.getFilepath(), fileName);
            }
            // The logo is requested as a 120 by 120 thumbnail built from the logo file and
            // prefixed with the API base URL.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(gameBean.getLogofile(), 120, 120), gameImage);
            //显示下载大小
            detailButton.setText("下载(" + gameBean.getFilesize() + ")");
            //显示游戏名称
            gameNameView.setText(gameBean.getName());
            //设置游戏类型
            gameTypeView.setText(gameBean.getCategoryidname() + " |");
            //设置下载次数
            gameDownNumView.setText(gameBean.getDownloadnum() + "次下载");
            //设置游戏评分
            if (StringUtils.isNotEmpty(gameBean.getScore())) {
                // An empty score skips this, leaving the star bar at its layout default.
                float score = Float.parseFloat(gameBean.getScore());
                ratingBar.setStarMark(score);
            }

            // The label chosen here is what onClick compares against to pick subscribe (type 1) or
            // unsubscribe (type 2), so label and icon must stay in step with
            // updateSubscribeButton.
            if (UserSession.isSubscribed(gameBean.getId())) {
                //订阅
                DownloadHelper.showBitmapInView(this, subscribeButton, R.mipmap.unsubscribe, bitmapCache);
                subscribeButton.setText("取消订阅");
            } else {
                DownloadHelper.showBitmapInView(this, subscribeButton, R.mipmap.subscribe, bitmapCache);
                subscribeButton.setText("订阅");
                //取消订阅
            }
            // Runs last so that, when a task exists, its status label replaces the plain download
            // size text set above.
            updateDownloadButton();
        }
    }

    /**
     * The gameBean path binds synchronously; the gameId path shows a loading dialog and defers
     * binding to the request callback.
     */
    @Override
    public void inItData() {
        //判断是否显示
        if (gameBean != null) {
            bindGameInfo();
            setupViewPager();
        } else if (StringUtils.isNotEmpty(gameId)) {
            // The dialog is closed in every callback branch of loadGameDetail, including parse
            // failures and network errors.
            DialogHelper.showLoading(this, "正在加载请稍候.", true);
            //获取游戏详情
            loadGameDetail(this, gameId);
        }
    }

    /**
     * setViewPagerAdapter
     */
    public void setupViewPager() {
        // Both fragments receive the same gameBean reference, and a new adapter replaces any
        // earlier one each time this is called, always starting on the intro page.
        IntroFragment gameIntroFragment = new IntroFragment();
        gameIntroFragment.setGame(gameBean);
        CommentListFragment commentListFragment = new CommentListFragment();
        commentListFragment.setGame(gameBean);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(gameIntroFragment);
        fragmentList.add(commentListFragment);
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerFragmentAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * 获取游戏详情
     */
    public void loadGameDetail(final Context context, final String gameId) {
        // A status of 1 parses _RESULT into gameBean, fills the apk fields from downloadlink, then
        // binds the header and pager; any other status only closes the dialog, leaving the page
        // empty.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("gameid", gameId);
        ApiClient.getInstance().post(context, ApiUrls.DETAIL_URL, paramsMap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response bytes are decoded with the platform default charset before JSON
                // parsing.
                String responseStr = new String(responseBody);
                AppLog.logInfo("游戏详情", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int status = jsonObject.getInt("_Status");
                    String msg = jsonObject.getString("_Message");
                    if (status == 1) {
                        //使用Gson解析
                        Gson gson = new Gson();
                        //获取服务器数据
                        String json = jsonObject.getString("_RESULT");
                        gameBean = gson.fromJson(json, GameBean.class);
                        //解析下载地址
                        JSONObject downObj = new JSONObject(json);
                        // Android's org.json getString turns a non-string value into its JSON
                        // text, so downloadlink is accepted either as an array or as a string
                        // holding one.
                        JSONArray array = new JSONArray(downObj.getString("downloadlink"));
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Only entries typed "apk" are copied, and if several match, later
                                // entries overwrite earlier ones; with two apk links the second
                                // link's filepath and size win.
                                if (object.has("type") && object.getString("type").equals("apk")) {
                                    if (object.has("filesize")) {
                                        gameBean.setFilesize(object.getString("filesize"));
                                    }
                                    if (object.has("filepath")) {
                                        gameBean.setFilepath(object.getString("filepath"));
                                    }
                                    // Always true here, because the enclosing condition already
                                    // required a "type" key equal to "apk".
                                    if (object.has("type")) {
                                        gameBean.setType(object.getString("type"));
                                    }
                                    if (object.has("link")) {
                                        gameBean.setLink(object.getString("link"));
                                    }
                                    if (object.has("version")) {
                                        gameBean.setVersion(object.getString("version"));
                                    }
                                    if (object.has("cp")){
                                        gameBean.setCp(object.getString("cp"));
                                    }
                                    if (object.has("thumnaillogofile")){
                                        gameBean.setThumnaillogofile(object.getString("thumnaillogofile"));
                                    }
                                }
                            }
                        }
                        //显示正确的界面
                        bindGameInfo();
                        setupViewPager();
                    }
                    // Closes the dialog on both the success and non-success status paths; the
                    // catch below covers malformed JSON.
                    DialogHelper.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    /*============================ 响应事件 ===========================*/
    public void bindTabListeners() {
        //viewpager的Title监听事件
        detailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The intro tab restores the download label through updateDownloadButton; the
                // comment tab writes the comment prompt text, which onClick and onDownloadEvent
                // read as the signal that the button is in comment mode.
                switch (checkedId) {
                    case R.id.game_interoduction:
                        viewPager.setCurrentItem(0, false);
                        if (gameBean != null) {
                            updateDownloadButton();
                        }
                        break;
                    case R.id.game_comm:
                        // Comment mode uses a near-opaque background (alpha 250), while download
                        // labels set alpha 0 in updateDownloadButton.
                        detailButton.getBackground().setAlpha(250);
                        viewPager.setCurrentItem(3, false);
                        detailButton.setText("我来说几句");
                        break;
                }
            }
        });
        // viewpager滚动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比
                // offsetPx:当前页面偏移的像素位置
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLineView.getLayoutParams();
                // The underline moves half the scroll distance because each tab is half as wide as
                // a page; on a 1080-pixel screen, halfway from page 0 to 1 gives 540 / 2 = 270
                // added to the base margin, so leftMargin = 135 + 0 + 270 = 405.
                int tabLineLeftMargin = screenWidth / 2 * position + positionOffsetPixels / 2;
                lp.leftMargin = screenWidth / 2 / 2 / 2 + tabLineLeftMargin;
                tabLineView.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps tabs and button mode in step with swipes; checking the radio button also
                // triggers the checked-change listener above.
                switch (position) {
                    case 1:
                        detailButton.getBackground().setAlpha(250);
                        detailRadioGroup.check(R.id.game_comm);
                        detailButton.setText("我来说几句");
                        break;
                    case 0:
                        detailRadioGroup.check(R.id.game_interoduction);
                        if (gameBean != null) {
                            updateDownloadButton();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Two of these actions need a logged-in user; without one, UserSession.toLogin is called
        // instead.
        switch (v.getId()) {
            //返回上一页
            case R.id.title_left_linear:
                finish();
                break;
            //进入下载界面
            case R.id.title_right_imgview:
                Intent intent = new Intent(AppDetialActivity.this, DownloadActivity.class);
                startActivity(intent);
                break;
            //评论
            case R.id.game_detial_button:
                //判断是否支持评论框
                if (detailButton.getText().toString().contains("我来说几句")) {
                    //评论窗体显示
                    userInfo = UserSession.getUserBean(this);
                    //判断用户对象是否为空，不为空可评论
                    if (userInfo != null) {
                        // The popup's submit button routes back to this onClick through the
                        // submit_comm case.
                        showCommentPopup(this);
                    } else {
                        //为空，跳转登录
                        UserSession.toLogin(this);
                    }
                } else {
                    //下载游戏
                    handleDetailButtonClick();
                }
                // Any label other than the comment prompt, including install and open labels,
                // falls through to the download state machine.
                break;
            //订阅
            case R.id.game_subscribe:
                // The loading dialog shown here is closed by changeSubscription's callbacks; when
                // gameBean is null the click does nothing for a logged-in user.
                userInfo = UserSession.getUserBean(AppDetialActivity.this);
                //判断是否登录
                if (userInfo != null) {
                    //显示正在加载
                    if (gameBean != null) {
                        DialogHelper.showLoading(AppDetialActivity.this, "正在拼命请求，请稍候...", true);
                        //当前的订阅状态
                        if (subscribeButton.getText().toString().equals("订阅")) {
                            changeSubscription(this, 1);

                        } else {
                            changeSubscription(this, 2);
                        }
                    }

                } else {
                    UserSession.toLogin(this);
                }
                break;
            // The submit button exists only inside the popup view inflated by showCommentPopup;
            // empty text is ignored with no message.
            case R.id.submit_comm:
                if (commentEdit != null && StringUtils.isNotEmpty(commentEdit.getText().toString())) {
                    DialogHelper.showLoading(AppDetialActivity.this, "正在提交，请稍候...", true);
                    submitComment(AppDetialActivity.this, commentEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * 显示提交评论窗体
     */
    public void showCommentPopup(final Context context) {
        // Each call inflates a fresh view and popup and replaces commentEdit and commentPopup, so
        // the fields always refer to the most recent popup.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View commentView = layoutInflater.inflate(R.layout.layout_comment_popupwindow, null);
        View commentButton = commentView.findViewById(R.id.submit_comm);
        commentButton.setOnClickListener(this);
        //添加数据
        commentEdit = commentView.findViewById(R.id.comment_content);
        //显示PopupWindow
        commentPopup = new BottomPopupWindow(this, commentView);
        // Resize mode lets the window shrink above the soft keyboard so the input stays visible;
        // the popup is anchored at the bottom centre of the detail layout.
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentPopup.showAtLocation((View) findViewById(R.id.detial_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 提交评论
     */
    public void submitComment(final Context context, final String comment) {
        // The game id is sent as the related, actual and extended ids alike, with a fixed site id
        // and relation type "Game".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("siteid", "124");
        paramsMap.put("relaid", gameBean.getId());
        paramsMap.put("acturalrelaid", gameBean.getId());
        paramsMap.put("extendrelaid", gameBean.getId());
        paramsMap.put("relatype", "Game");
        paramsMap.put("content", comment);
        ApiClient.getInstance().post(context, ApiUrls.SIMPLE_COMMENT_SUBMIT_URL, paramsMap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                AppLog.logInfo("提交评论", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int status = jsonObject.getInt("_Status");
                    String msg = jsonObject.getString("_Message");
                    // On success, a non-empty commentid lets a local CommentBean be built from the
                    // typed text and the userInfo captured at click time, then posted on the
                    // default bus inside a SessionHolder so subscribers can show it without a
                    // refetch.
                    if (status == 1) {
                        DialogHelper.dismissLoading();
                        if (StringUtils.isNotEmpty(jsonObject.getString("commentid"))) {
                            CommentBean commentBean = new CommentBean();
                            commentBean.setId(jsonObject.getString("commentid"));
                            commentBean.setContent(comment);
                            commentBean.setSupport("0");
                            // The timestamp is the device clock in milliseconds, written as a
                            // decimal string.
                            commentBean.setAddtime(System.currentTimeMillis() + "");
                            commentBean.setRealname(userInfo.getNickname());
                            commentBean.setUsername(userInfo.getUsername());
                            commentBean.setLogofile(userInfo.getAvatar());
                            EventBus.getDefault().post(new SessionHolder(commentBean));
                        }
                        //关闭popup

                        if (commentPopup != null) {
                            commentPopup.dismiss();
                        }
                    } else if (status==-240){
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(context,msg,null);
                        SdkManager.getInstance(context).restartToLogin(context, "Comm", false);
                    } else {
                        ToastUtil.getInstance().show(context, msg, null);
                        DialogHelper.dismissLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                // Runs after every branch above, so the dialog is closed however the response
                // parsed.
                DialogHelper.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    /**
     * 更新相关数据
     */
    public void updateSubscribeButton(int type) {
        // Type 1 records the subscription in UserSession and shows the unsubscribe label and icon;
        // any other value removes it and shows the subscribe label and icon.
        if (type == 1) {
            //添加订阅
            UserSession.addSubscription(gameBean.getId());
            //修改按钮文字
            subscribeButton.setText("取消订阅");
            DownloadHelper.showBitmapInView(this, subscribeButton, R.mipmap.unsubscribe, bitmapCache);
        } else {
            //移除订阅
            UserSession.removeSubscription(gameBean.getId());
            //修改按钮文字
            subscribeButton.setText("订阅");
            //修改按钮图标
            DownloadHelper.showBitmapInView(this, subscribeButton, R.mipmap.subscribe, bitmapCache);
        }
        // A TypeCodes event is posted on the default bus after every change; this activity is
        // registered there too, so its own onStateChangeEvent also receives it.
        EventBus.getDefault().post(new TypeCodes());


    }

    /**
     * 改变订阅状态
     */
    public void changeSubscription(final Context context, final int type) {
        // Type 1 posts to the subscribe endpoint and any other value to the unsubscribe endpoint,
        // with only the game id as a parameter.
        String url;
        if (type == 1) {
            url = ApiUrls.SUBSCRIBE_URL;
        } else {
            url = ApiUrls.UNSUBSCRIBE_URL;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("gameid", gameBean.getId());
        ApiClient.getInstance().post(context, url, paramsMap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                AppLog.logInfo("订阅", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int status = jsonObject.getInt("_Status");
                    String msg = jsonObject.getString("_Message");
                    if (status == 1) {
                        ToastUtil.getInstance().show(context, msg, null);
                        // The button and the local subscription cache change only after the server
                        // reports status 1, so a failed request leaves the old label in place.
                        updateSubscribeButton(type);
                    } else if (status == -240) {
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(context, msg, null);
                        // As in submitComment, status -240 hands off to SdkManager.restartToLogin,
                        // here with the tag "dingyue".
                        SdkManager.getInstance(context).restartToLogin(context, "dingyue", false);

                    } else {
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(context, msg, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                DialogHelper.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    //<--------------下载相关------------>
    public void updateDownloadButton() {
        // Maps the stored task status to a label: completed shows install, paused shows continue,
        // progress shows pause, the DownloadManager installed status shows open, and anything else
        // shows the download size; with no task only the size label is set.
        if (gameBean != null) {
            //判断是否有下载任务
            if (downloadTask != null) {
                if (detailButton != null) {
                    // Alpha 0 is set before the label switch; only the installed state raises it
                    // back to 250 below.
                    detailButton.getBackground().setAlpha(0);
                    //如果文件已经下载，显示安装
                    if (downloadTask.getStatus() == FileDownloadStatus.completed) {
                        detailButton.setText("安装");
                        //如果暂停，显示继续
                    } else if (downloadTask.getStatus() == FileDownloadStatus.paused) {
                        detailButton.setText("继续");
                    } else if (downloadTask.getStatus() == FileDownloadStatus.progress) {
                        detailButton.setText("暂停");
                        //显示打开
                    } else if (downloadTask.getStatus() == DownloadManager.STATUS_INSTALLED) {
                        detailButton.setText(R.string.text_download_open);
                        detailButton.getBackground().setAlpha(250);
                    } else {
                        detailButton.setText("下载(" + gameBean.getFilesize() + ")");
                    }
                    //设置进度更新
                    downloadProgressBar.setMax(downloadTask.getFileSize());
                    downloadProgressBar.setProgress(downloadTask.getDoneSize());
                }
            } else {
                detailButton.setText("下载(" + gameBean.getFilesize() + ")");
            }
        }
    }

    /**
     * The task is looked up again on every event, so a download started from this page after it
     * opened is picked up on its first event.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent downloadEvent) {
        //详情未加载或没有下载地址
        if (gameBean == null || gameBean.getFilepath() == null) {
            return;
        }
        //检测当是否有下载
        String fileName = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(gameBean.getFilepath());
        downloadTask = DownloadHelper.findDownloadTask(AppDetialActivity.this, gameBean.getFilepath(), fileName);
        // Events for other downloads are ignored: an event carrying task id 7 leaves this page
        // unchanged when the game's task has id 9.
        if (downloadTask != null && (downloadEvent.getDownloadTask().getId() == downloadTask.getId())) {
            downloadTask.setStatus(downloadEvent.getDownloadTask().getStatus());
            //文字提示
            if (detailButton.getText().toString().equals("我来说几句")) {
                detailButton.getBackground().setAlpha(250);
            } else {
                detailButton.getBackground().setAlpha(0);
            }
            //不同状态下需有所区分
            switch (downloadEvent.getStatus()) {
                //继续
                case FileDownloadStatus.paused:
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText("继续");
                    }
                    downloadProgressBar.setMax(downloadEvent.getTotal());
                    downloadProgressBar.setProgress(downloadEvent.getSoFar());
                    break;
                //暂停
                case FileDownloadStatus.progress:
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText("暂停");
                    }
                    downloadProgressBar.setMax(downloadEvent.getTotal());
                    downloadProgressBar.setProgress(downloadEvent.getSoFar());
                    break;
                //等待
                case FileDownloadStatus.INVALID_STATUS:
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.started:
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText("链接中");
                    }
                    break;
                //安装
                case FileDownloadStatus.completed:
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText(R.string.text_download_install_button);
                    }
                    // After completion the finished task is passed to recordInstalledPackage on
                    // the DownloadHelper instance.
                    DownloadHelper.getInstance().recordInstalledPackage(this, downloadEvent.getTask());
                    break;
            }
        }
    }


    /**
     * 根据下载状态处理按钮点击
     */
    public void handleDetailButtonClick() {
        //没有下载任务，就创建
        if (downloadTask == null) {
            // With no task yet, the "downgame_change" preference set and a non-Wi-Fi network, the
            // confirmation dialog (mode 1) starts the download; otherwise it is queued at once
            // under this page's tag.
            if (MainApplication.preferenceHelper.getBooleanValue("downgame_change", false) && NetworkUtils.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
                DownloadHelper.getInstance().showNetworkDownloadDialog(this, null, gameBean, pageTag, 1);
            } else {
                DownloadHelper.enqueueDownload(this, pageTag, gameBean);
            }
            //有下载任务,更新下载状态
        } else {
            DownloadTask task = this.downloadTask;
            //已安装，直接打开
            if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {
                // Opening needs a recorded package name and a launch intent from the package
                // manager; if either is missing, the click does nothing.
                if (StringUtils.isNotEmpty(task.getGamePackage())) {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(task.getGamePackage());
                    if (launch != null) {
                        startActivity(launch);
                    }
                }
            } else {
                int downloadId = task.getId();
                // The downloader's live status is used first; when it reports INVALID_STATUS, the
                // status stored on the task takes its place.
                int status = com.liulishuo.filedownloader.FileDownloader.getImpl().getStatusIgnoreCompleted(downloadId);

                //状态为空0，根据自己的后台状态更新
                if (status == FileDownloadStatus.INVALID_STATUS) {
                    status = task.getStatus();
                }

                //执行判断逻辑
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected || status == FileDownloadStatus.progress) {
                    //暂停任务
                    com.liulishuo.filedownloader.FileDownloader.getImpl().pause(downloadId);
                    //继续下载：不过要判断其网络状态
                } else if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) {
                    //wifi状态
                    if (MainApplication.preferenceHelper.getBooleanValue("downgame_change", false)) {
                        if (NetworkUtils.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
                            //显示wifi网络下载
                            DownloadHelper.getInstance().showNetworkDownloadDialog(this, task, null, pageTag, 1);
                            return;
                        }
                        //流量状态
                    } else {
                        if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_MOBILE) {
                            //显示流量网络下载
                            DownloadHelper.getInstance().showNetworkDownloadDialog(this, task, null, pageTag, 2);
                            return;
                        }
                    }
                    //相关信息发送出去并下载
                    EventBusInstance.getBus().post(new TaskHolder(task));
                    //显示安装
                } else if (status == FileDownloadStatus.completed) {
                    // A completed download is handed to the APK installer using the task's stored
                    // file path.
                    common.app.util.ApkInstaller.install(this, new File(task.getPath()));
                }
            }
        }
    }

    /**
     * 状态改变时改变
     */
    @Subscribe
    public void onStateChangeEvent(TypeCodes typeCodes) {
        // Value 1 refreshes the title count, 2 to 4 set the download, install or open label with
        // an opaque background, and other values are ignored; unlike onDownloadEvent, the label is
        // set even when the button is in comment mode, so the next click follows the download
        // path.
        if (typeCodes.getTypeValue() == 1) {
            setTitleDownNum(downNumView);
            //没有下载任务
        } else if (typeCodes.getTypeValue() == 2) {
            detailButton.setText("下载");
            detailButton.getBackground().setAlpha(250);
            //下载任务完成
        } else if (typeCodes.getTypeValue() == 3) {
            detailButton.setText("安装");
            detailButton.getBackground().setAlpha(250);
            //安装完成后的状态
        } else if (typeCodes.getTypeValue() == 4) {
            detailButton.setText("打开");
            detailButton.getBackground().setAlpha(250);
        }


    }
}
