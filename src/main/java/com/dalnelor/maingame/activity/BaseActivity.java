package com.dalnelor.maingame.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.StringUtils;

import java.io.File;
import java.util.List;

import common.app.util.ActivityStack;
import common.app.util.ApkInstaller;

public class BaseActivity extends AppCompatActivity {

    private TextView toolbarTitle;
    private String tag ="BaseActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //加入任务栈
        ActivityStack.getInstance().addActivity(this);
        //无网络时弹出提示
        showNoNetworkDialog();
        //友盟推送统计应用启动
        PushAgent.getInstance(this).onAppStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计时长
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计时长
        MobclickAgent.onResume(this);
        String path = MainApplication.preferenceHelper.getStringValue("package", "");
        if (StringUtils.isNotEmpty(path)) {
            MainApplication.preferenceHelper.setStringValueAndCommit("package", "");
            ApkInstaller.install(this, new File(path));
        }
    }


    public void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            if(toolbarTitle!=null){
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public void setTitleDownNum(TextView titleDownNum) {
        if (titleDownNum != null) {
            List<?> tasks = TaskDao.getInstance(this).getAllTasks();
            if (tasks != null && tasks.size() > 0) {
                titleDownNum.setVisibility(View.VISIBLE);
                titleDownNum.setText(tasks.size() + "");
            } else {
                titleDownNum.setVisibility(View.GONE);
            }
        }
    }

    private void showNoNetworkDialog() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            final Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
            Window window = dialog.getWindow();
            dialog.setContentView(R.layout.layout_dialog_outapp);
            TextView cacel = window.findViewById(R.id.cacel);
            TextView confirm = window.findViewById(R.id.confirm);
            TextView title = window.findViewById(R.id.dialog_title);
            TextView message = window.findViewById(R.id.dialog_message);

            title.setText("提示");
            message.setText("您当前网络不可用！");
            cacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();


                }
            });

        }
    }

    public void showProgess(View progressView) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void gonnProgess(View progressView) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void setRecyclerViewStats(SwipeRecyclerView swipeRecyclerView, String state, String which) {
        if (which.equals("MORE")) {
            if (StringUtils.isNotEmpty(state)) {
                swipeRecyclerView.setLoadMoreText("加载中...");
            } else {
                swipeRecyclerView.setLoadMoreText("没有更多数据");
            }
        } else if (which.equals("Empty")) {

            TextView empty = new TextView(this);
            empty.setText(state);
            swipeRecyclerView.setEmptyView(empty);

        }
    }
}
