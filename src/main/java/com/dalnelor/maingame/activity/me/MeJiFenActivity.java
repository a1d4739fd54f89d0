/*
 * Shows the stored user's points under the title 我的积分, opens the points detail or points task
 * screen from its two buttons, and closes when the back area is tapped. onCreate sets the layout,
 * then findById binds the views and click listeners, then inItView fills them, so inItView depends
 * on findById having run first. The points value is read from UserSession once, during creation,
 * and nothing here reads it again.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.UserBean;

/**
 * 我的积分: the stored user's points, with the way to the points log and the points tasks.
 */
public class MeJiFenActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private TextView jifenText;
    private Button jifenDetailButton, jifenTaskButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before findById, which looks its views up in this layout.
        setContentView(R.layout.activity_me_jifen);
        findById();
        inItView();
        inItData();
    }

    @Override
    public void findById() {
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleName = findViewById(R.id.title_name);
        jifenText = findViewById(R.id.me_jifen);
        jifenDetailButton = findViewById(R.id.jifen_detial);
        jifenTaskButton = findViewById(R.id.jifen_task);
        titleLeftLayout.setOnClickListener(this);
        jifenDetailButton.setOnClickListener(this);
        jifenTaskButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("我的积分");
        UserBean userBean = UserSession.getUserBean(this);
        // With no stored user, the points text keeps whatever the layout sets.
        if (userBean != null) {
            jifenText.setText(userBean.getIntegral());
        }
    }

    @Override
    public void inItData() {

    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through without any action.
        switch (v.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.jifen_detial:
                startActivity(new Intent(MeJiFenActivity.this, MeJifenDetialActivity.class));
                break;
            case R.id.jifen_task:
                startActivity(new Intent(MeJiFenActivity.this, MeJifenTaskActivity.class));
                break;
        }
    }
}
