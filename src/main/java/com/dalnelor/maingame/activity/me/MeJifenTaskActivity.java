/*
 * Lists the ways to earn points, showing the user's invite code and the points rebate rate.
 * onCreate binds the views and starts the asynchronous rebate-rate request. inItData then greys
 * out the sign button if the stored "IsSign" value is "1", and shows the invite code from the
 * stored "userBean". The share, pay and lottery buttons post a Record event titled "intent" on
 * EventBus, then finish both this screen and MeJiFenActivity. The sign button opens the sign flow
 * and sets needSetButton, so onResume re-reads "IsSign" once when the user comes back.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.util.ActivityStack;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.InfoRequest;
import com.dalnelor.maingame.utilnet.PayCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MeJifenTaskActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private Button inviteButton, rechargeButton, shareGameButton, payGameButton, lotteryButton, signButton;
    private Intent intent;
    private Record recordBean;
    private TextView meCodeText, rebateText;
    /**
     * Set to true only when the sign flow starts; onResume clears it, so the stored sign value is
     * re-read once per sign attempt.
     */
    private boolean needSetButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifentask);
        findById();
        inItView();
        // Runs before inItData, but its result arrives later in a callback, which then writes
        // rebateText.
        loadRebateRate(this);
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needSetButton) {
            // The flag is cleared first, so later resumes skip the check until sign is tapped
            // again.
            needSetButton = false;
            String isSign = MainApplication.preferenceHelper.getStringValue("IsSign", "0");
            // A missing value defaults to "0", which leaves the button as the layout defines it;
            // only "1" applies the grey background, grey text and cleared label.
            if (isSign.equals("1")) {
                if (signButton != null) {
                    signButton.setBackgroundResource(R.drawable.button_white_gray);
                    signButton.setTextColor(getResources().getColor(R.color.grays));
                    signButton.setText("");
                }
            }
        }
    }

    @Override
    public void findById() {
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleName = findViewById(R.id.title_name);
        inviteButton = findViewById(R.id.task_invite);
        rechargeButton = findViewById(R.id.button_recharge);
        shareGameButton = findViewById(R.id.task_share_game);
        payGameButton = findViewById(R.id.task_pay_game);
        lotteryButton = findViewById(R.id.task_choujiang);
        signButton = findViewById(R.id.task_sign);
        meCodeText = findViewById(R.id.me_code);
        rebateText = findViewById(R.id.fanjifen);

        titleLeftLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        payGameButton.setOnClickListener(this);
        shareGameButton.setOnClickListener(this);
        lotteryButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("");
    }

    @Override
    public void inItData() {
        String isSign = MainApplication.preferenceHelper.getStringValue("IsSign", "0");
        if (isSign.equals("1")) {
            if (signButton != null) {
                signButton.setBackgroundResource(R.drawable.button_white_gray);
                signButton.setTextColor(getResources().getColor(R.color.grays));
                signButton.setText("");
            }
        }
        // The user bean comes from shared preferences under "userBean"; if none is stored, the
        // invite-code text keeps its layout value.
        UserBean userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(this, "userBean");
        if (userBean != null) {
            meCodeText.setText("我的邀请码：" + userBean.getMy_code());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_invite:
                startActivity(new Intent(MeJifenTaskActivity.this, InvitefriendsActivity.class));
                break;
            case R.id.button_recharge:
                startActivity(new Intent(MeJifenTaskActivity.this, RechargeActivity.class));
                break;
            // Share and pay send identical events (size 0), while lottery sends size 2 and count
            // 3. Any Record subscriber tells them apart by these fields.
            case R.id.task_share_game:
                recordBean = new Record();
                recordBean.setTitle("intent");
                recordBean.setSize(0);
                EventBus.getDefault().post(recordBean);
                finish();
                // The parent MeJiFenActivity is finished as well, so after the event the user
                // lands on the screen below both.
                ActivityStack.getInstance().finishActivity(MeJiFenActivity.class);
                break;
            case R.id.task_pay_game:
                recordBean = new Record();
                recordBean.setTitle("intent");
                recordBean.setSize(0);
                EventBus.getDefault().post(recordBean);
                finish();
                ActivityStack.getInstance().finishActivity(MeJiFenActivity.class);
                break;
            case R.id.task_choujiang:
                recordBean = new Record();
                recordBean.setTitle("intent");
                recordBean.setSize(2);
                recordBean.setCount(3);
                EventBus.getDefault().post(recordBean);
                finish();
                ActivityStack.getInstance().finishActivity(MeJiFenActivity.class);
                break;

            case R.id.task_sign:
                DialogHelper.showLoading(this, "正在查询签到日期,请稍候...", true);
                UserSession.openSignActivity(this, null);
                // Set after the sign flow is launched, so the next onResume reflects any change to
                // "IsSign" made there.
                needSetButton = true;
                break;
            case R.id.title_left_linear:
                finish();
                break;
        }
    }

    private void loadRebateRate(Context context) {
        // Without a ClientInfo stored under "usersdkbean", no request is sent and rebateText keeps
        // its layout text.
        ClientInfo info = (ClientInfo) PreferencesManager.readsharedPreferencesBean(context, "usersdkbean");
        if (info != null) {
            InfoRequest.requestInfo(context, info.getMem_id(), info.getUser_toke(), new PayCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    String result = response.data;
                    AppLog.logInfo("SDKINFO", result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("integral_rebate_rate")) {
                            // The rate is shown as a ratio to 1; for example, a rate of "10"
                            // displays "1:10". A missing key leaves the text unchanged, and a
                            // parse error is only printed.
                            rebateText.setText("1:" + object.getString("integral_rebate_rate"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ApiResponse response) {
                    // A failed request is only logged; the screen keeps its current text.
                    if (response != null) {
                        AppLog.logInfo("", response.message);
                    }
                }

            });
        }
    }
}
