package com.dalnelor.maingame.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.gamegift.GiftFragment;
import com.dalnelor.maingame.activity.gamemall.GameMallFragment;
import com.dalnelor.maingame.activity.home.HomeFragment;
import com.dalnelor.maingame.activity.me.MeFragment;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Player;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.download.DownloadManager;
import com.dalnelor.maingame.download.EventBusInstance;
import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.download.TaskHolder;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkApi;
import com.dalnelor.maingame.utilnet.SdkManager;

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

public class MainActivity extends BaseActivity implements ViewInitializer {
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private TextView unreadView;
    private List<Fragment> fragments;
    private final String tag = "MAINA";
    private boolean active = true;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = false;
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
                if (result == true) {
                    AppLog.logInfo("授权=", result + "");
                } else {
                    AppLog.logInfo("授权=", result + "");
                }

            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity1);
        findById();
        inItView();
        inItData();
        TaskDao.getInstance(this).interruptActiveTasks();
        EventBusInstance.getBus().register(this);
        MainApplication.getDaoSession(this);
        //初始化更新模块
        UpdateManager.getInstance(this).checkVersionUpdate(this, "main");

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileDownloader.getImpl().pauseAll();
        EventBusInstance.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
        MainApplication.isNetworkReady = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogHelper.dismissFullScreen();
        DialogHelper.dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainApplication.isLoginChecked && MainApplication.isNetworkReady) {
            fetchUnreadCount(this);
        } else {
            unreadView.setVisibility(View.GONE);
            unreadView.setText("");
        }
    }

    @Override
    public void findById() {
        viewPager = findViewById(R.id.main_viewPager);
        viewPager.setOffscreenPageLimit(3);
        tabGroup = findViewById(R.id.main_tab);
        unreadView = findViewById(R.id.unreadtidings);
        initTabListeners();

    }

    @Override
    public void inItView() {

        HomeFragment homeFragment = new HomeFragment();
        GiftFragment giftFragment = new GiftFragment();
        GameMallFragment gameMallFragment = new GameMallFragment();
        MeFragment meFragment = new MeFragment();
        fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(giftFragment);
        fragments.add(gameMallFragment);
        fragments.add(meFragment);
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerFragmentAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void inItData() {
        autoLogin();
        UpdateManager.refreshSearchWordsIfNewDay(this);
    }

    public void initTabListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.home_tab:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.gift_tab:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.what_tab:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.me_tab:
                        viewPager.setCurrentItem(3, false);
                        break;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tabGroup.check(R.id.home_tab);
                        break;
                    case 1:
                        tabGroup.check(R.id.gift_tab);
                        break;
                    case 2:
                        tabGroup.check(R.id.what_tab);
                        break;
                    case 3:
                        tabGroup.check(R.id.me_tab);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe
    public void onIntentEvent(Record record) {
        if (record.getTitle().equals("intent")) {
            selectTab(record.getSize());
            Player player = new Player();
            player.setName("intent");
            player.setLevel(record.getCount());
            EventBus.getDefault().post(player);
        }
    }

    public void selectTab(int index) {
        if (tabGroup != null) {
            switch (index) {
                case 0:
                    tabGroup.check(R.id.home_tab);
                    break;
                case 1:
                    tabGroup.check(R.id.gift_tab);
                    break;
                case 2:
                    tabGroup.check(R.id.what_tab);
                    break;
            }
        }
    }


    /**
     * 按下返回主键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 拦截返回键，完成自己的逻辑
            if (event.getAction() == KeyEvent.ACTION_DOWN // 按键被按下的动作
                    && event.getRepeatCount() == 0) {
                // 重复次数为0
                showExitDialog();
                return false;

            }
        }
        // 系统默认的点击事件处理
        return super.dispatchKeyEvent(event);
    }

    private void showExitDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_outapp);
        TextView cacel = window.findViewById(R.id.cacel);
        TextView confirm = window.findViewById(R.id.confirm);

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
                FileDownloader.getImpl().pauseAll();
                UpdateManager.logout(MainActivity.this, "MainActivity");
            }
        });
    }

    @Subscribe
    public void onDownloadEvent(TaskHolder taskHolder) {
        if (AppUtils.fileExists(taskHolder.getTask().getPath() + ".temp") == false) {
            ToastUtil.getInstance().show(getApplicationContext(), "正在重新下载", null);
        } else {
            ToastUtil.getInstance().show(getApplicationContext(), "正准备下载", null);
        }

        DownloadManager.enqueue(this, taskHolder.getTask().getUrl(), taskHolder.getTask().getName(), taskHolder.getTask().getIco(), taskHolder.getTask().getGamePackage(), taskHolder.getTask().getGameId(), taskHolder.getTask().getExtra(), taskHolder.getTask().getAtag());
    }

    public void fetchUnreadCount(final Context context) {
        final Map map = new HashMap<>();
        map.put("appid", "");
        ApiClient.getInstance().post(context, ApiUrls.UNREAD_TIDINGS_URL, map, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                int subscribeCount = 0;
                int systemCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("_Status");
                    String message = jsonObject.getString("_Message");
                    if (status == 1) {
                        if (jsonObject.has("signFlag")) {
                            MainApplication.preferenceHelper.setStringValueAndCommit("IsSign", jsonObject.getString("signFlag"));

                        }

                        JSONArray results = jsonObject.getJSONArray("_RESULT");

                        for (int j = 0; j < results.length(); j++) {
                            JSONObject item = results.getJSONObject(j);
                            if (item.has("type")) {

                                String type = item.getString("type");
                                if (type.equals("subscribte")) {
                                    subscribeCount = item.getInt("total");
                                } else if (type.equals("system")) {
                                    systemCount = item.getInt("total");
                                }
                            }
                        }
                        if (subscribeCount > 0 || systemCount > 0) {
                            unreadView.setVisibility(View.VISIBLE);
                            unreadView.setText((subscribeCount + systemCount) + "");
                        } else {
                            unreadView.setVisibility(View.GONE);
                            unreadView.setText("");
                        }

                        Counts c = new Counts(5);
                        c.setMinCount(subscribeCount);
                        c.setMaxCount(systemCount);
                        EventBus.getDefault().post(c);

                    } else if (status == -240) {

                        SdkManager.getInstance(context).restartToLogin(context, "MainActivity", false);
                        ToastUtil.getInstance().show(context, message, null);
                    } else {
                        ToastUtil.getInstance().show(context, message, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

            }
        });

    }

    public void autoLogin() {

        String password = MainApplication.preferenceHelper.getStringValue("password", "");
        String username = MainApplication.preferenceHelper.getStringValue("userName", "");
        if (StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(username)) {
            if (password.equals(MainApplication.sdkLoginKey)) {
                SdkApi.loginOauthWhenReady(this, "", "", "", MainApplication.preferenceHelper.getStringValue("oppid", ""), "", MainApplication.preferenceHelper.getStringValue("wx", ""));

            } else if (MainApplication.isSdkInitialized) {
                SdkApi.loginSdk(username, password, this);
            } else {
                SdkApi.initSdk(this, username, password);
            }
        }

    }

}
