/*
 * Shows the details of one platform-currency record by filling a fixed set of text views. The data
 * comes from a PayRecord passed in the launching intent under "ptbBean", or, when that extra is
 * absent, from a comma-separated order summary kept in preferences under "orderDetial". onCreate
 * binds the views in findById before inItView writes into them, and inItData does nothing. The
 * only interaction is the title-bar back area, which finishes the screen.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.bean.PayRecord;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;

/**
 * 充值  页面
 */
public class RechargeCallbackActivity extends BaseActivity implements
        View.OnClickListener, ViewInitializer {
    //title
    private TextView titleText;
    private RelativeLayout titleLeftLayout;

    //数据
    private TextView recharge_detial;
    private TextView recharge_ptb;
    private TextView recharge_method;
    private TextView recharge_ordernub;
    private TextView recharge_explain;
    private TextView recharge_time;
    private TextView recharge_fanli;

    private TextView pay_stat;
    private ImageView typeImage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargeback);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void findById() {
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleLeftLayout.setOnClickListener(this);
        titleText = this.findViewById(R.id.title_name);

        recharge_detial = this.findViewById(R.id.recharge_detial);
        recharge_ptb = this.findViewById(R.id.recharge_ptb);
        recharge_fanli = this.findViewById(R.id.recharge_fanli);
        recharge_method = this.findViewById(R.id.recharge_method);
        recharge_ordernub = this.findViewById(R.id.recharge_ordernub);
        recharge_explain = this.findViewById(R.id.recharge_explain);
        recharge_time = this.findViewById(R.id.recharge_time);
        pay_stat=this.findViewById(R.id.pay_stat);
        typeImage=this.findViewById(R.id.type);
    }

    @Override
    public void inItView() {
        titleText.setText("充值详情");
        // A record from the intent takes precedence, and the preference fallback is read only when
        // this extra is missing.
        PayRecord ptbBean = (PayRecord) getIntent().getSerializableExtra("ptbBean");
        if (ptbBean != null) {
            // In_out "1" gets a "+" prefix and any other value gets "-": Ptb_cnt 50 with In_out
            // "0" displays "- 50".
            if (ptbBean.getIn_out().equals("1")) {
                recharge_ptb.setText("+ " + ptbBean.getPtb_cnt());
            } else {
                recharge_ptb.setText("- " + ptbBean.getPtb_cnt());
            }
            // An empty rebate amount is shown as "0积分", so this row always gets text in this
            // branch.
            if (StringUtils.isNotEmpty(ptbBean.getRebate_info_integral_amount())) {
                recharge_fanli.setText(ptbBean.getRebate_info_integral_amount() + "积分");
            } else {
                recharge_fanli.setText(0 + "积分");
            }
            // The date is joined from two separate fields, year then month-day, with a dash
            // between them.
            recharge_time.setText(ptbBean.getCreate_y() + "-" + ptbBean.getCreate_md());
            recharge_explain.setText(ptbBean.getFlag_desc());
            recharge_ordernub.setText(ptbBean.getOrder_id());
            recharge_method.setText(ptbBean.getPayway());
            pay_stat.setText("交易成功");
            recharge_detial.setText(ptbBean.getFlag_desc());
            // Flag picks the icon: "4", "7" or "5", "-1" and "-2" each map to an image, and any
            // other flag leaves the layout's default image.
            if(ptbBean.getFlag().equals("4")){
                typeImage.setImageResource(R.mipmap.me_ptb_r);
            }else if(ptbBean.getFlag().equals("7")||ptbBean.getFlag().equals("5")){
                typeImage.setImageResource(R.mipmap.me_ptb_rf);
            }else if(ptbBean.getFlag().equals("-1")){
                typeImage.setImageResource(R.mipmap.me_ptb_xf);
            }else if(ptbBean.getFlag().equals("-2")){
                typeImage.setImageResource(R.mipmap.me_ptb_db);
            }
        }else{

            // The fallback string is positional: index 0 is the order id, 1 the amount, 2 the
            // payment method and 3 the rebate points. For "A1,100,wx,5" the screen shows order A1,
            // "+100", method wx and "5积分". A shorter string fills only the leading fields and
            // leaves the rest as laid out.
            String orderDetial=MainApplication.preferenceHelper.getStringValue("orderDetial","");
            if(StringUtils.isNotEmpty(orderDetial)){
                // String.split drops trailing empty strings, so "A1,100,wx," yields three parts
                // and leaves the rebate row untouched. The "0积分" branch below is reached only when
                // an empty fourth part is followed by more text.
                String []detials=orderDetial.split(",");
                if(detials!=null&&detials.length>0) {
                    recharge_ordernub.setText(detials[0]);
                }
                if(detials!=null&&detials.length>1) {
                    recharge_ptb.setText("+" + detials[1]);
                }
                if(detials!=null&&detials.length>2) {
                    recharge_method.setText(detials[2]);
                }
                if(detials!=null&&detials.length>3) {
                    if(StringUtils.isNotEmpty(detials[3])) {
                        recharge_fanli.setText(detials[3] + "积分");
                    }else{
                        recharge_fanli.setText("0" + "积分");
                    }
                }
                // The preference string supplies only the four fields above, so these rows get
                // fixed text and today's date.
                recharge_explain.setText("平台币充值");
                recharge_time.setText(DateUtil.todayDate());
                pay_stat.setText("交易成功");
                recharge_detial.setText("APP端充值");
            }
        }
    }

    @Override
    public void inItData() {

    }


    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener in findById, so every other id falls
        // through to default.
        switch (v.getId()) {
            case R.id.title_left_linear:
                this.finish();
                break;
            default:
                break;
        }
    }
}
