/*
 * Shows a message title and text passed in through intent extras, with a back button that closes
 * the screen; nothing is loaded or sent.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.util.StringUtils;

/**
 * 消息详情
 */
public class MessageDetialActivity extends BaseActivity implements
        View.OnClickListener, ViewInitializer {
    private TextView titleView;
    private RelativeLayout leftLayout;
    private TextView contentView;

    private String messageId;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detial);
        findById();
        inItView();
        inItData();
    }

    @Override
    public void findById() {
        titleView = findViewById(R.id.title_name);
        leftLayout = findViewById(R.id.title_left_linear);
        contentView = findViewById(R.id.message_content);


        leftLayout.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        // Missing extras fall back to empty strings, so setText never receives null here.
        String message = "";
        String title = "";
        if (getIntent().getStringExtra("messageID") != null) {
            messageId = getIntent().getStringExtra("messageID");
        }
        if (getIntent().getStringExtra("messageContent") != null) {
            message = getIntent().getStringExtra("messageContent");
        }
        if (getIntent().getStringExtra("messagetitle") != null) {
            title = getIntent().getStringExtra("messagetitle");
        }
        contentView.setText(message);
        // A missing or empty messagetitle leaves the title view blank rather than keeping the
        // layout's text.
        if (StringUtils.isNotEmpty(title))
            titleView.setText(title);
        else
            titleView.setText("");
    }

    @Override
    public void inItData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back layout is the only view given this click listener, so this is the only case
            // handled.
            case R.id.title_left_linear:
                finish();
                break;
        }

    }


}
