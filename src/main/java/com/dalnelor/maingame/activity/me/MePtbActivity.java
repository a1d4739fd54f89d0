/*
 * Shows the user's platform-currency balance and links to its detail list, recharge and a draw.
 * inItView shows the balance cached in the stored "userBean" right away. inItData then shows a
 * loading dialog, and loadUserInfo fetches fresh user info. On success the new bean is saved back
 * under "userBean", the balance text is updated and Counts(7) is posted on EventBus. The draw
 * entry posts a Record event titled "intent" and closes the screen.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.StringCallback;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class MePtbActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
    private TextView titleName;
    private RelativeLayout titleBackLayout;
    private Record taskEvent;
    private Button ptbDetailButton, rechargeButton;
    private TextView ptbText;
    private String extraValue;
    private LinearLayout ptbDuobaoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_ptb);
        extraValue = getIntent().getStringExtra("");
        findById();
        inItView();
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
    public void findById() {
        ptbText = findViewById(R.id.me_ptb);
        titleName = findViewById(R.id.me_title_name);
        titleBackLayout = findViewById(R.id.me_title_back);
        ptbDetailButton = findViewById(R.id.jifen_detial);
        rechargeButton = findViewById(R.id.jifen_task);
        ptbDuobaoLayout = findViewById(R.id.ptb_duobao);
        titleBackLayout.setOnClickListener(this);
        ptbDuobaoLayout.setOnClickListener(this);
        ptbDetailButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("");
        // The cached balance is shown at once so the field is filled while the fresh fetch runs;
        // with no stored bean it keeps its layout text.
        UserBean userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(MePtbActivity.this, "userBean");
        if (userBean != null) {
            ptbText.setText(userBean.getRemain());
        }
    }

    @Override
    public void inItData() {
        // Every callback branch of loadUserInfo dismisses this dialog: success, parse error and
        // failure.
        DialogHelper.showLoading(this, "", true);
        loadUserInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jifen_detial:
                startActivity(new Intent(MePtbActivity.this, MePtbDetialActivity.class));
                break;
            case R.id.jifen_task:
                startActivity(new Intent(MePtbActivity.this, RechargeActivity.class));
                break;
            case R.id.ptb_duobao:
                // Event fields size 2 and count 2 tell a Record subscriber which target to open;
                // the lottery task on the points screen sends count 3.
                taskEvent = new Record();
                taskEvent.setTitle("intent");
                taskEvent.setSize(2);
                taskEvent.setCount(2);
                EventBus.getDefault().post(taskEvent);
                finish();
                break;
            case R.id.me_title_back:
                finish();
                break;
        }

    }

    public void loadUserInfo(final Context context) {
        UserSession.fetchUserInfo(this, new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The parse may throw a JSONException, which is caught below. A null bean
                    // skips the save, the text update and the event, but the dialog is still
                    // dismissed.
                    UserBean userBean = UserSession.parseLoginResponse(context, json, "MePtbActivity");
                    if (userBean != null) {
                        // Saving overwrites the cached bean, so the next visit's inItView and any
                        // other reader of "userBean" see the fresh balance.
                        PreferencesManager.saveSharedPreferencesBean(context, userBean, "userBean");

                        if (userBean != null) {
                            ptbText.setText(userBean.getRemain());
                        }
                        // Counts(7) is posted only after a bean was parsed and saved.
                        EventBus.getDefault().post(new Counts(7));
                    }
                    DialogHelper.dismissLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                }
            }

            @Override
            public void onFailure(String error) {
                DialogHelper.dismissLoading();
                // An empty error string closes the dialog without a toast.
                if (StringUtils.isNotEmpty(error)) {
                    ToastUtil.getInstance().show(context, error, null);
                }
            }

        });
    }
}
