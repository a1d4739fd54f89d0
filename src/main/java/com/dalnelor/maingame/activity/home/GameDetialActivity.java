/*
 * Shows one game's detail page. It loads the game record by id from the detail endpoint, fills the
 * header, builds four tabs, and runs a single action button that serves both as the download
 * control and as the comment entry point. onCreate runs findById, which registers on two event
 * buses and wires the listeners, then inItView, which reads the intent extras, then inItData,
 * which posts the request. A successful response runs bindGameInfo and then setupViewPager.
 * gameBean, downloadTask and the button's current text are shared state: several methods read the
 * button text to tell whether the page is in comment mode. Download progress and state changes
 * arrive through the @Subscribe handlers, while subscribe, comment and share each start a request
 * or dialog whose callback updates the views.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.adapter.PageAdapter;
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
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.ShareUtil;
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

public class GameDetialActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
    /**
     * Passed as the source tag to DownloadHelper.enqueueDownload and showNetworkDownloadDialog for
     * every download started from this page.
     */
    private final String pageTag = "a_gamedetial_page";
    private RelativeLayout titleTextLayout, titleSearchLayout, titleLeftLayout;
    private TextView titleName, downNumText;
    private ImageView titleRightImg, gameImg, subscribeImg, shareImg;
    private TextView gameName, gameType, gameDownNum;
    private StarBar ratingBar;
    private Button detailButton;
    private ProgressBar progressBar;
    /**
     * Re-read from UserSession on each subscribe or comment tap; submitComment takes the nickname,
     * username and avatar from it to build the local CommentBean, so it must be set before a
     * comment is submitted.
     */
    private UserBean user;
    /**
     * Starts as the intent extra and is wholly replaced by the parsed detail response; the
     * view-binding and request methods all read it, and most check it for null first.
     */
    private GameBean gameBean;
    /**
     * Taken from the "gameID" extra; inItData sends a request only when it is non-empty, and
     * shareHandler passes it on to shareWebpageToWeChat.
     */
    private String gameId;
    /**
     * Exists only after showCommentPopup has inflated a popup; each new popup replaces it, so
     * submit always reads the newest field.
     */
    private EditText commentEdit;
    //评论弹框
    private BottomPopupWindow commentPopup;
    /**
     * The task found for this game's file, or null when none exists; refreshDownloadButton and
     * onDownloadButtonClick branch on it, and a TypeCodes value of 2 clears it.
     */
    private DownloadTask downloadTask;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Collects the bitmaps created by showBitmapInImageView for the subscribe icon, so that
     * onDestroy can recycle them all together.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private int count;
    /**
     * Starts empty rather than null, so the equals checks in inItView and onClick always have a
     * string to compare.
     */
    private String fromTag = "";
    /**
     * A snapshot of the comment text taken before each edit; afterTextChanged restores it when a
     * rejected character is typed.
     */
    String beforeText = "";


    //分享
    private String shareUrl, shareTitle, shareContent;
    /**
     * Set by the share entries shown in the share dialog before the async logo load starts, and
     * read later by shareHandler: the sheet's other-share entry (wxF) stores 1, and the hidden wx
     * entry stores 2.
     */
    private int shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detial);
        // The order matters: inItView uses views found here, and inItData needs the gameId that
        // inItView reads from the intent.
        findById();
        inItView();
        inItData();
    }


    /**
     * Restores gameBean and gameId under the keys written in onSaveInstanceState. Any exception,
     * such as a missing or wrong-typed entry, is swallowed and leaves the fields as they were.
     * This runs after onCreate, so inItData has already used the intent's id by then.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        try {
            gameBean = (GameBean) savedInstanceState.getSerializable("gamebean");
            gameId = savedInstanceState.getString("gameid");

        } catch (Exception e) {
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onRestoreInstanceState.
        outState.putSerializable("gamebean", gameBean);
        outState.putString("gameid", gameId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the subscribe-icon bitmaps collected in the list, then drops the list.
        DownloadHelper.recycleBitmaps(bitmaps);
        bitmaps = null;
        // Undoes both registrations made in findById; without this, events from either bus would
        // keep reaching a destroyed activity.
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

    @Override
    public void findById() {
        // Registers on both buses before any view lookup, so the download and state subscribers
        // can fire as soon as setup finishes.
        EventBusProvider.getBus().register(this);
        EventBus.getDefault().register(this);
        titleTextLayout = findViewById(R.id.title_text_relativeLayout);
        titleSearchLayout = findViewById(R.id.title_serach_linearLayout);
        titleName = findViewById(R.id.title_name);
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleRightImg = findViewById(R.id.title_right_imgview);
        downNumText = findViewById(R.id.down_num);


        gameImg = findViewById(R.id.game_img);

        gameName = findViewById(R.id.game_name);
        ratingBar = findViewById(R.id.game_ratingbar);
        gameType = findViewById(R.id.game_type);
        gameDownNum = findViewById(R.id.game_downnum);
        detailButton = findViewById(R.id.game_detial_button);
        progressBar = findViewById(R.id.game_download_progressbar);
        subscribeImg = findViewById(R.id.game_subscribe);
        shareImg = findViewById(R.id.game_share);

        viewPager = findViewById(R.id.gamedetial_viewPager);
        // With four pages, a limit of 4 keeps every fragment alive, so swiping never rebuilds a
        // page.
        viewPager.setOffscreenPageLimit(4);

        titleLeftLayout.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        subscribeImg.setOnClickListener(this);
        titleRightImg.setOnClickListener(this);
        downNumText.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        // The listener is empty, so tapping stars changes nothing; the shown value comes only from
        // bindGameInfo.
        ratingBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float starMark) {

            }
        });


        tabLayout = findViewById(R.id.tab_FindFragment_title);
        // Tabs are matched by their text, so the comment title here must stay identical to the one
        // added in setupViewPager. Selecting the comment tab turns the button into the comment
        // prompt, whose text onClick and onDownloadProgress later test. Selecting any other tab
        // brings back the progress bar and the download label through refreshDownloadButton.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText().toString().equals("评论")) {
                    detailButton.setText("我来说几句");
                    progressBar.setVisibility(View.GONE);
                    detailButton.getBackground().setAlpha(250);
                    detailButton.setVisibility(View.VISIBLE);
                    detailButton.setBackgroundResource(R.drawable.me_register_button_backgound);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    refreshDownloadButton();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    }

    /**
     * Called only after a successful detail load, because each fragment is handed the gameBean as
     * it stands at that moment. Fragment order and title order must line up index by index.
     */
    public void setupViewPager() {


        IntroFragment introFragment = new IntroFragment();
        introFragment.setGame(gameBean);
        GiftFragment giftFragment = new GiftFragment();
        giftFragment.setGame(gameBean);
        NewsListFragment newsListFragment = new NewsListFragment();
        newsListFragment.setGame(gameBean);
        CommentListFragment commentListFragment = new CommentListFragment();
        commentListFragment.setGame(gameBean);


        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(introFragment);
        fragments.add(giftFragment);
        fragments.add(newsListFragment);
        fragments.add(commentListFragment);

        List<String> titles = new ArrayList<String>();
        titles.add("简介");
        titles.add("礼包");
        titles.add("资讯");
        titles.add("评论");

        // Fixed mode with fill gravity spreads the four tabs evenly across the width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));


        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void inItView() {
        // Fills the title-bar download counter; the TypeCodes values 1 and 2 refresh it again
        // later.
        setTitleDownNum(downNumText);
        titleRightImg.setVisibility(View.VISIBLE);
        titleName.setText(R.string.text_game_detial);

        // Each extra overwrites its field only when present, so a missing extra keeps the field's
        // default.
        if (getIntent().getStringExtra("TAG") != null) {
            fromTag = getIntent().getStringExtra("TAG");
        }

        if (getIntent().getSerializableExtra("gameBean") != null) {
            gameBean = (GameBean) getIntent().getSerializableExtra("gameBean");
        }

        if (getIntent().getStringExtra("gameID") != null) {
            gameId = getIntent().getStringExtra("gameID");
        }


        // Arriving from the subscription list hides the subscribe icon; every other source shows
        // it.
        if (fromTag.equals("MeSubscribeDetialActivity")) {
            subscribeImg.setVisibility(View.GONE);
        } else {
            subscribeImg.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Looks up an existing download task from the file path and the downloader's default save
     * path, then binds the header views. It sets a provisional button label, and the final
     * refreshDownloadButton call overrides it from the task status. For example, a filesize of
     * "35M" gives the label with "(35M)" appended, and an empty filepath gives the not-available
     * label with the pause-style background.
     */
    public void bindGameInfo() {
        if (gameBean != null) {
            if (StringUtils.isNotEmpty(gameBean.getFilepath())) {
                String fileName = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(gameBean.getFilepath());
                downloadTask = DownloadHelper.findDownloadTask(this, gameBean.getFilepath(), fileName);
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(gameBean.getLogofile(), 120, 120), gameImg, ImageLoaderHelper.gameDetailOptions());

            if (StringUtils.isNotEmpty(gameBean.getFilepath())) {
                if (StringUtils.isNotEmpty(gameBean.getFilesize())) {
                    detailButton.setText("下载(" + gameBean.getFilesize() + ")");
                } else {
                    detailButton.setText("下载");
                }
            } else {
                detailButton.setText("游戏不存在");
                detailButton.setBackgroundResource(R.drawable.button_game_pause);
            }

            gameName.setText(gameBean.getName());
            gameType.setText(gameBean.getCategoryidname() + " |");
            gameDownNum.setText(gameBean.getDownloadnum() + "次下载");
            if (StringUtils.isNotEmpty(gameBean.getScore())) {
                // The score is text and must parse as a float when present; for example, "4.5"
                // becomes the star mark 4.5f.
                float score = Float.parseFloat(gameBean.getScore());
                ratingBar.setStarMark(score);
            }

            // Reads the local subscription set that updateSubscribeState keeps in step with the
            // server.
            if (UserSession.isSubscribed(gameBean.getId())) {
                DownloadHelper.showBitmapInImageView(this, subscribeImg, R.mipmap.dingyue2, bitmaps);
            } else {
                DownloadHelper.showBitmapInImageView(this, subscribeImg, R.mipmap.dingyue1, bitmaps);
            }

            refreshDownloadButton();
        }
    }

    @Override
    public void inItData() {

        if (StringUtils.isNotEmpty(gameId)) {
            // No request is made without an id; the loading dialog is dismissed in every callback
            // path of loadGameDetail.
            DialogHelper.showLoading(this, "正在加载请稍候.", true);
            loadGameDetail(this, gameId);
        }

    }

    /**
     * Posts the game id and reads the reply envelope: _Status, _Message and _RESULT. A missing key
     * raises JSONException and leads to the JSON-error toast. A status other than 1 only closes
     * the dialog, without rebinding or a toast.
     */
    public void loadGameDetail(final Context context, final String gameID) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("gameid", gameID);
        ApiClient.getInstance().post(context, ApiUrls.DETAIL_URL, param, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String res = new String(responseBody);
                AppLog.logInfo("游戏详情", res);
                try {
                    JSONObject resobj = new JSONObject(res);
                    int status = resobj.getInt("_Status");
                    resobj.getString("_Message");
                    if (status == 1) {
                        Gson gson = new Gson();
                        String value = resobj.getString("_RESULT");
                        // Gson fills the whole bean first; the download fields are then
                        // overwritten from the chosen entry in downloadlink.
                        gameBean = gson.fromJson(value, GameBean.class);

                        JSONObject valueobj = new JSONObject(value);
                        // Read with getString and parsed again, so this works whether the server
                        // sends a real array or the array as JSON text.
                        JSONArray array = new JSONArray(valueobj.getString("downloadlink"));
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject obj = array.getJSONObject(i);
                                // Only entries with type "apk" and defaultpackage "Y" are used,
                                // and each match overwrites the previous one, so the last match
                                // wins. For example, with an "ipa" entry followed by a matching
                                // "apk" entry of filesize "35M", the bean gets "35M". With no
                                // match, the Gson values stay.
                                if (obj.has("type") && obj.has("defaultpackage")) {
                                    if (obj.getString("type").equals("apk") && obj.getString("defaultpackage").equals("Y")) {
                                        if (obj.has("filesize"))
                                            gameBean.setFilesize(obj.getString("filesize"));
                                        if (obj.has("filepath"))
                                            gameBean.setFilepath(obj.getString("filepath"));
                                        if (obj.has("type"))
                                            gameBean.setType(obj.getString("type"));
                                        if (obj.has("link"))
                                            gameBean.setLink(obj.getString("link"));
                                        if (obj.has("version"))
                                            gameBean.setVersion(obj.getString("version"));
                                        if (obj.has("cp"))
                                            gameBean.setCp(obj.getString("cp"));
                                        if (obj.has("thumnaillogofile"))
                                            gameBean.setThumnaillogofile(obj.getString("thumnaillogofile"));

                                    }
                                }
                            }
                        }
                        // Binding comes before building the tabs, so the fragments receive the
                        // bean with the download fields already applied.
                        bindGameInfo();
                        setupViewPager();
                    }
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


    /**
     * One handler serves the title bar, the action button, the subscribe and share icons, and the
     * popup's submit button, which showCommentPopup registers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.game_subscribe:
                // Read again on every tap, so a login completed since the last tap is picked up.
                user = UserSession.getUserBean(this);
                if (user != null) {
                    if (gameBean != null) {
                        boolean subscribed = UserSession.isSubscribed(gameBean.getId());
                        DialogHelper.showLoading(this, "正在拼命请求，请稍候...", true);

                        // Flag 1 subscribes and 2 unsubscribes; the same flag later reaches
                        // updateSubscribeState.
                        if (!subscribed) {
                            requestSubscribe(this, 1);
                        } else {
                            requestSubscribe(this, 2);
                        }
                    }
                } else {
                    UserSession.toLogin(this);
                }
                break;
            case R.id.game_detial_button:
                // The button's current text decides its role: the comment prompt opens the comment
                // popup, which needs a logged-in user, and any other text goes to the download
                // logic.
                if (detailButton.getText().toString().contains("我来说几句")) {
                    user = UserSession.getUserBean(this);
                    if (user != null) {
                        showCommentPopup(this);
                    } else {
                        UserSession.toLogin(this);
                    }
                } else {
                    onDownloadButtonClick();
                }
                break;
            case R.id.game_share:
                if (gameBean != null) {
                    // Both links are relative paths on the bean, joined to BASE_URL.
                    String url = ApiUrls.BASE_URL + gameBean.getSharepath();
                    String logofile = ApiUrls.BASE_URL + gameBean.getLogofile();
                    showShareDialog(url, gameBean.getName(), gameBean.getDescription(), gameBean.getId(), logofile);
                }
                break;
            case R.id.submit_comm:
                if (commentEdit != null) {
                    // Empty input is never sent and only shows a prompt toast.
                    if (StringUtils.isNotEmpty(commentEdit.getText().toString())) {
                        DialogHelper.showLoading(this, "正在提交，请稍候...", true);
                        submitComment(this, commentEdit.getText().toString());
                    } else {
                        ToastUtil.getInstance().show(this, "请输入评论内容", null);
                    }
                }
                break;
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.title_right_imgview:
                // When the page was opened from DownloadActivity, finishing returns there instead
                // of stacking another copy.
                if (StringUtils.isNotEmpty(fromTag) && fromTag.equals("DownloadActivity")) {
                    finish();
                } else {
                    startActivity(new Intent(GameDetialActivity.this, DownloadActivity.class));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Each call inflates a fresh view and popup and reassigns commentEdit and commentPopup, so
     * submit and dismiss act on the newest popup.
     */
    public void showCommentPopup(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View commentView = layoutInflater.inflate(R.layout.layout_comment_popupwindow, null);
        View submit = commentView.findViewById(R.id.submit_comm);
        submit.setOnClickListener(this);
        commentEdit = commentView.findViewById(R.id.comment_content);


        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入了不允许的字符时恢复为输入前的内容
                int index = commentEdit.getSelectionStart() - 1;
                if (index >= 0 && StringUtils.isSpecialChar(commentEdit.getText().toString().charAt(index))) {
                    commentEdit.setText(beforeText);
                    commentEdit.setSelection(commentEdit.getText().length());
                }
            }
        });

        commentPopup = new BottomPopupWindow(this, commentView);

        // Resizing makes the popup sit above the soft keyboard instead of being covered by it.
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//使弹出列表同软件盘共存
        // Anchored to the bottom centre of the page's root linear layout.
        commentPopup.showAtLocation((View) findViewById(R.id.detial_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


    }

    /**
     * Sends the game id in all three relation fields, together with the relation type "Game" and a
     * fixed site id. A status-1 reply builds a CommentBean from the typed text and the cached
     * user, then posts it on the default EventBus wrapped in a SessionHolder.
     */
    public void submitComment(final Context context, final String content) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("siteid", "124");
        param.put("relaid", gameBean.getId());
        param.put("acturalrelaid", gameBean.getId());
        param.put("extendrelaid", gameBean.getId());
        param.put("relatype", "Game");
        param.put("content", content);
        ApiClient.getInstance().post(context, ApiUrls.SIMPLE_COMMENT_SUBMIT_URL, param, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String res = new String(responseBody);
                AppLog.logInfo("提交评论", res);
                try {
                    JSONObject resobj = new JSONObject(res);
                    int status = resobj.getInt("_Status");
                    String message = resobj.getString("_Message");
                    if (status == 1) {
                        DialogHelper.dismissLoading();
                        // A status-1 reply that lacks commentid throws here and ends in the
                        // JSON-error toast, even though the server accepted the comment.
                        if (StringUtils.isNotEmpty(resobj.getString("commentid"))) {
                            CommentBean commentBean = new CommentBean();
                            commentBean.setId(resobj.getString("commentid"));
                            commentBean.setContent(content);
                            commentBean.setSupport("0");
                            // The time is stored as epoch milliseconds in text form, for example
                            // "1700000000000".
                            commentBean.setAddtime(System.currentTimeMillis() + "");
                            commentBean.setRealname(user.getNickname());
                            commentBean.setNickname(user.getNickname());
                            commentBean.setUsername(user.getUsername());
                            commentBean.setLogofile(user.getAvatar());

                            EventBus.getDefault().post(new SessionHolder(commentBean));
                        }

                        if (commentPopup != null) {
                            commentPopup.dismiss();
                        }
                    } else if (status == -240) {
                        DialogHelper.dismissLoading();
                        SdkManager.getInstance(context).restartToLogin(context, "Comm", false);
                        ToastUtil.getInstance().show(context, message, null);
                    } else {
                        ToastUtil.getInstance().show(context, message, null);
                        DialogHelper.dismissLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                // Runs after every branch, including the catch, so the loading dialog never stays
                // open after a reply.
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
     * Flag 1 adds the game to the local subscription set and shows the subscribed icon; any other
     * flag removes it and shows the unsubscribed one. Keeping the set in step means bindGameInfo
     * and the next tap read the right state.
     */
    public void updateSubscribeState(int flag) {
        if (flag == 1) {
            UserSession.addSubscription(gameBean.getId());
            DownloadHelper.showBitmapInImageView(this, subscribeImg, R.mipmap.dingyue2, bitmaps);
        } else {
            UserSession.removeSubscription(gameBean.getId());
            DownloadHelper.showBitmapInImageView(this, subscribeImg, R.mipmap.dingyue1, bitmaps);
        }
    }


    /**
     * Flag 1 uses the subscribe URL and any other flag uses the unsubscribe URL. The loading
     * dialog is closed before parsing, and the server message is shown for every status, including
     * failures. The -240 status also calls restartToLogin with the tag "dingyue".
     */
    public void requestSubscribe(final Context context, final int flag) {
        final String url;
        if (flag == 1) {
            url = ApiUrls.SUBSCRIBE_URL;
        } else {
            url = ApiUrls.UNSUBSCRIBE_URL;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("gameid", gameBean.getId());
        ApiClient.getInstance().post(context, url, param, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                AppLog.logInfo("订阅", res);
                DialogHelper.dismissLoading();
                try {
                    JSONObject resobj = new JSONObject(res);
                    int status = resobj.getInt("_Status");
                    String message = resobj.getString("_Message");
                    if (status == 1) {
                        updateSubscribeState(flag);
                    } else if (status == -240) {
                        SdkManager.getInstance(context).restartToLogin(context, "dingyue", false);
                    }
                    ToastUtil.getInstance().show(GameDetialActivity.this, message, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(GameDetialActivity.this, GameDetialActivity.this.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(GameDetialActivity.this, GameDetialActivity.this.getResources().getString(R.string.errormsg), null);
            }
        });


    }


    /**
     * With a task, the button background is made transparent and the label follows the task
     * status; only the installed state restores the opaque background. Without a task, it repeats
     * bindGameInfo's labels and sets the download or pause-style background.
     */
    public void refreshDownloadButton() {
        if (gameBean != null) {
            if (downloadTask != null) {
                //根据任务当前的状态，显示不同的提示
                if (detailButton != null) {
                    detailButton.getBackground().setAlpha(0);
                    if (downloadTask.getStatus() == FileDownloadStatus.completed) {
                        //下载完成
                        detailButton.setText("安装");
                    } else if (downloadTask.getStatus() == FileDownloadStatus.paused) {
                        //下载暂停
                        detailButton.setText("继续");
                    } else if (downloadTask.getStatus() == FileDownloadStatus.progress) {
                        //下载中
                        detailButton.setText("暂停");
                    } else if (downloadTask.getStatus() == DownloadManager.STATUS_INSTALLED) {
                        //可直接打开
                        detailButton.setText(R.string.text_download_open);
                        detailButton.getBackground().setAlpha(250);
                    } else {
                        if (StringUtils.isNotEmpty(gameBean.getFilesize())) {
                            detailButton.setText("下载(" + gameBean.getFilesize() + ")");
                        } else {
                            detailButton.setText("下载");
                        }
                    }
                    // The bar is sized from the task for every status; for example, a file size of
                    // 1000 with 250 done fills a quarter.
                    progressBar.setMax(downloadTask.getFileSize());
                    progressBar.setProgress(downloadTask.getDoneSize());
                }
            } else {
                if (StringUtils.isNotEmpty(gameBean.getFilepath())) {
                    if (StringUtils.isNotEmpty(gameBean.getFilesize())) {
                        detailButton.setText("下载(" + gameBean.getFilesize() + ")");
                    } else {
                        detailButton.setText("下载");
                    }
                    detailButton.setBackgroundResource(R.drawable.button_game_down);
                } else {
                    detailButton.setText("游戏不存在");
                    detailButton.setBackgroundResource(R.drawable.button_game_pause);
                }
            }
        }
    }

    /**
     * Looks up the task again on every event, so a task created after bindGameInfo is picked up.
     * Events for other task ids are ignored. In comment mode the button keeps its text and an
     * opaque background, but the progress bar still moves.
     */
    @Subscribe
    public void onDownloadProgress(DownloadEvent event) {
        if (gameBean == null || gameBean.getFilepath() == null) {
            return;
        }
        String fileName = com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveFilePath(gameBean.getFilepath());
        downloadTask = DownloadHelper.findDownloadTask(this, gameBean.getFilepath(), fileName);
        if (downloadTask != null && event.getDownloadTask().getId() == downloadTask.getId()) {
            downloadTask.setStatus(event.getDownloadTask().getStatus());
            if (detailButton.getText().toString().equals("我来说几句")) {
                detailButton.getBackground().setAlpha(250);
            } else {
                detailButton.getBackground().setAlpha(0);
            }
            switch (event.getStatus()) {
                case FileDownloadStatus.completed:
                    //下载完成
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText(R.string.text_download_install_button);
                    }
                    // A finished download is also recorded through DownloadHelper with the event's
                    // task.
                    DownloadHelper.getInstance().recordInstalledPackage(this, event.getTask());
                    break;

                case FileDownloadStatus.paused:
                    //下载暂停
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText("继续");
                    }
                    progressBar.setMax(event.getTotal());
                    progressBar.setProgress(event.getSoFar());
                    break;

                // Every state before bytes start flowing shows the same connecting label.
                case FileDownloadStatus.INVALID_STATUS:
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.started:
                    // 连接中
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText("连接中");
                    }
                    break;

                case FileDownloadStatus.progress:
                    // 下载中
                    if (!detailButton.getText().toString().equals("我来说几句")) {
                        detailButton.setText("暂停");
                    }
                    progressBar.setMax(event.getTotal());
                    progressBar.setProgress(event.getSoFar());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With no task, a new download is queued. When the "downgame_change" preference is true and
     * the network is not Wi-Fi, a confirm dialog is shown first. With an existing task, the status
     * decides the action: installed opens the game, active pauses, paused or error resumes, and
     * completed installs.
     */
    public void onDownloadButtonClick() {

        if (gameBean != null) {
            if (StringUtils.isNotEmpty(gameBean.getFilepath())) {
                if (downloadTask == null) {


                    if (MainApplication.preferenceHelper.getBooleanValue("downgame_change", false)) {
                        int netType = NetworkUtils.getNetworkType(this);
                        if (netType != ConnectivityManager.TYPE_WIFI) {
                            DownloadHelper.getInstance().showNetworkDownloadDialog(this, null, gameBean, pageTag, 1);
                        } else {
                            DownloadHelper.enqueueDownload(this, pageTag, gameBean);
                        }
                    } else {
                        DownloadHelper.enqueueDownload(this, pageTag, gameBean);
                    }

                } else {
                    //说明是已经下载过的
                    final DownloadTask task = downloadTask;

                    if (task.getStatus() == DownloadManager.STATUS_INSTALLED) {
                        //直接打开游戏
                        if (StringUtils.isNotEmpty(task.getGamePackage())) {
                            // A null launch intent, for example when the package has been
                            // uninstalled, makes the tap do nothing.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(task.getGamePackage());
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    } else {
                        int id = task.getId();
                        // When the downloader has no live status for the id, the status last
                        // stored on the task is used instead, such as one set to completed by
                        // onDownloadProgress.
                        int status = com.liulishuo.filedownloader.FileDownloader.getImpl().getStatusIgnoreCompleted(id);
                        if (status == FileDownloadStatus.INVALID_STATUS) {
                            status = task.getStatus();
                        }
                        if (status == FileDownloadStatus.pending
                                || status == FileDownloadStatus.started
                                || status == FileDownloadStatus.connected
                                || status == FileDownloadStatus.progress) {
                            //下载任务已经开始了，目前是排队、连接或下载过程中
                            com.liulishuo.filedownloader.FileDownloader.getImpl().pause(id);
                        } else if (status == FileDownloadStatus.paused
                                //任务已经暂停了
                                || status == FileDownloadStatus.error) {
                            //发生错误之后，进入暂停状态的

                            int netType = NetworkUtils.getNetworkType(this);
                            // With the preference on, any non-Wi-Fi network asks first (dialog
                            // mode 1); with it off, only a mobile network asks (mode 2). The
                            // dialog returns before the resume post, so the dialog takes over the
                            // decision. For example, with the preference off and on Wi-Fi,
                            // resuming is posted at once.
                            if (MainApplication.preferenceHelper.getBooleanValue("downgame_change", false)) {
                                if (netType != ConnectivityManager.TYPE_WIFI) {
                                    DownloadHelper.getInstance().showNetworkDownloadDialog(this, task, null, pageTag, 1);
                                    return;
                                }
                            } else {
                                if (netType == ConnectivityManager.TYPE_MOBILE) {
                                    DownloadHelper.getInstance().showNetworkDownloadDialog(this, task, null, pageTag, 2);
                                    return;
                                }
                            }

                            // Resuming goes through a TaskHolder posted on the EventBusInstance
                            // bus, not through the downloader directly.
                            EventBusInstance.getBus().post(new TaskHolder(task));

                        } else if (status == FileDownloadStatus.completed) {
                            //下载完成，安装
                            common.app.util.ApkInstaller.install(this, new File(task.getPath()));
                        }
                    }
                }


            } else {
                ToastUtil.getInstance().show(this, getResources().getString(R.string.gamenothing), null);
            }
        }

    }


    /**
     * The event carries only a type value, and each case updates this page's button directly;
     * unknown values are ignored. Value 2 clears downloadTask, so the next tap queues a new
     * download.
     */
    @Subscribe
    public void onDownloadStateChanged(TypeCodes typeCodes) {
        if (typeCodes.getTypeValue() == 1) {
            setTitleDownNum(downNumText);
        } else if (typeCodes.getTypeValue() == 2) {
            detailButton.setText("下载");
            detailButton.getBackground().setAlpha(250);
            downloadTask = null;
            setTitleDownNum(downNumText);
        } else if (typeCodes.getTypeValue() == 3) {
            detailButton.setText("安装");
            detailButton.getBackground().setAlpha(250);
        } else if (typeCodes.getTypeValue() == 4) {
            detailButton.setText("打开");
            detailButton.getBackground().setAlpha(250);
        }
    }


    //分享

    public void showShareDialog(final String url, final String title, final String content, final String id, final String logofile) {
        final BottomSheetDialog shareDialog = new BottomSheetDialog(this);
        View dlgView = View.inflate(this, R.layout.dialog_layout_game_share, null);
        LinearLayout qq = dlgView.findViewById(R.id.share_qq);
        LinearLayout wx = dlgView.findViewById(R.id.share_wx);
        //隐藏微信好友分享入口
        wx.setVisibility(View.GONE);
        LinearLayout wxF = dlgView.findViewById(R.id.share_wxf);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = content;
                // Text longer than 600 characters is cut to its first 599; for example, a
                // 700-character description is sent as 599.
                if (StringUtils.isNotEmpty(content) && content.length() > 600)
                    shareText = content.substring(0, 599);
                ShareUtil.shareToQQ(GameDetialActivity.this, url, logofile, title, shareText, id);
                shareDialog.dismiss();
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                shareUrl = url;
                shareTitle = title;
                shareContent = content;
                shareType = 2;
                DialogHelper.showLoading(GameDetialActivity.this, "加载中...", true);
                ShareUtil.loadBitmapAsync(GameDetialActivity.this, shareHandler, logofile);
            }
        });
        wxF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                shareUrl = url;
                shareTitle = title;
                shareContent = content;
                shareType = 1;
                DialogHelper.showLoading(GameDetialActivity.this, "加载中...", true);
                ShareUtil.loadBitmapAsync(GameDetialActivity.this, shareHandler, logofile);
            }
        });

        shareDialog.setContentView(dlgView);
        shareDialog.show();
    }

    /**
     * Only messages whose what is 101 are handled. The loaded bitmap, or null when loading gave
     * nothing, is passed on with the fields stored by the tapped share entry.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // 分享图片加载完成
                    DialogHelper.dismissLoading();
                    if (msg.obj != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        ShareUtil.shareWebpageToWeChat(GameDetialActivity.this, shareUrl, shareTitle, shareContent, gameId, shareType, bitmap);
                    } else {
                        ShareUtil.shareWebpageToWeChat(GameDetialActivity.this, shareUrl, shareTitle, shareContent, gameId, shareType, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Tencent SDK only while ShareUtil.listener is set. The
        // listed request and result codes also go through Tencent.handleResultData.
        if (ShareUtil.listener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtil.listener);

            if (requestCode == 10100) {
                if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                    Tencent.handleResultData(data, ShareUtil.listener);
                }
            }
        }

    }

}
