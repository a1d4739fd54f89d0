/*
 * Confirms a successful snatch purchase using the order summary stored under the preference key
 * "DUOBAOORDER" as comma-separated name, period and total count. Showing the screen posts
 * Counts(4). Its buttons go back, post a Record event and close, or open MallDuoBaoDetialActivity
 * on the link stored under "duobao_mysnatch".
 */
package com.dalnelor.maingame.activity.gamemall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.util.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class MallDuoBaoCallBackActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{

    //title
    private TextView titleNameText;
    private RelativeLayout backLayout;
    //main page
    private TextView detailText;
    private TextView nameText;
    private TextView countText;
    private TextView qihaoText;

    /**
     * Both buttons finish this screen after acting, so the success page is not left on the back
     * stack.
     */
    private Button goDuobaoButton;//去夺宝
    private Button goJiluButton;//查看记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duobao_callback);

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

        backLayout = findViewById(R.id.title_left_linear);
        titleNameText = findViewById(R.id.title_name);
        goDuobaoButton = findViewById(R.id.go_duobao);
        goJiluButton = findViewById(R.id.go_jilu);

        detailText = findViewById(R.id.dbdetial);
        nameText = findViewById(R.id.name);
        countText = findViewById(R.id.count);
        qihaoText = findViewById(R.id.qihao);

        goDuobaoButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        goJiluButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        // Posted each time the activity is created, before the order text is read.
        EventBus.getDefault().post(new Counts(4));
        titleNameText.setText("购买成功");
        // stored order: name,period,total count
        String order = MainApplication.preferenceHelper.getStringValue("DUOBAOORDER", "");
        if(StringUtils.isNotEmpty(order)){
            // For example, "Phone,1001,20" sets the name to "Phone", the period to "1001", and the
            // count to "20人次" along with the matching detail sentence. With fewer fields, the
            // length checks leave the missing views with their layout text.
            String[] arr = order.split(",");
            if(arr!= null){
                if(arr.length>0){
                    nameText.setText(arr[0]);
                }
                if(arr.length>1){
                    qihaoText.setText(arr[1]);
                }
                if(arr.length>2){
                    String content="成功购买1次，共"+arr[2]+"次,参与次数越多,机会越大";
                    detailText.setText("产品："+content);
                    countText.setText(arr[2]+"人次");
                }
            }
        }
    }

    @Override
    public void inItData() {


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.go_duobao:
                // The Record carries the fixed title "intent" with size and count both set to 2;
                // this screen only posts it and closes, and subscribers decide what it triggers.
                Record recordBean = new Record();
                recordBean.setTitle("intent");
                recordBean.setSize(2);
                recordBean.setCount(2);
                EventBus.getDefault().post(recordBean);
                finish();
                break;
            case R.id.go_jilu:
                // When no link is stored, the tap does nothing and the screen stays open.
                String link = MainApplication.preferenceHelper.getStringValue("duobao_mysnatch", "");
                if(StringUtils.isNotEmpty(link)){
                    Intent intent = new Intent(MallDuoBaoCallBackActivity.this, MallDuoBaoDetialActivity.class);
                    intent.putExtra("link", link);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
