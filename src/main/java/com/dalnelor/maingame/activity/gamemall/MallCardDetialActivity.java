/*
 * Shows the detail of one mall card (a recharge, voucher or discount coupon) and lets the user
 * exchange points for it. onCreate reads the card from the "hbbean" extra and the user and client
 * beans from preferences, then findById binds views and listeners and inItView fills the texts,
 * picks a colour style and calls checkIntegral. checkIntegral swaps the pay button for a bottom
 * bar when the user is logged out or has too few points, and the bar's action either opens the
 * points-task screen or the login screen. The pay button opens a bottom sheet whose button calls
 * HttpRequest.exchangeIntegral; on success it posts Counts(4), finishes this screen through
 * ActivityStack and opens MallCardBackActivity with the card id.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.me.MeJifenTaskActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.HttpRequest;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.toolviews.DialogHelper;
import common.app.util.ActivityStack;
import org.greenrobot.eventbus.EventBus;

public class MallCardDetialActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{

    /**
     * Both beans are read once in onCreate and never refreshed; the user counts as logged in only
     * when both are non-null, in checkIntegral and in onClick alike.
     */
    private UserBean userBean;
    private ClientInfo userSdkBean;
    //title
    private TextView titleNameText;
    private RelativeLayout titleLeftLayout;
    //main page
    private TextView quotoText;
    private TextView typeText;
    private TextView titleText;
    private TextView detailText;
    private TextView timeText;
    private TextView jifenText;
    private TextView priceText;
    private TextView moneyText;
    private TextView surplusText;
    /**
     * moneyText and moneyZkText are alternatives: inItView shows moneyZkText only for type "3"
     * cards and moneyText for every other type.
     */
    private TextView moneyZkText;
    //bottom
    private TextView gameDetailText;
    private TextView fanwText;
    private TextView endTimeText;
    private TextView useText;
    private TextView summeryText;
    //pay
    private TextView payButton;
    /**
     * The bottom bar (bottomLayout with bottomCaseText and bottomActionText) replaces payButton
     * when the exchange cannot go ahead; only bottomActionText is clickable.
     */
    private TextView bottomActionText;
    private TextView bottomCaseText;
    private RelativeLayout bottomLayout;
    public ImageView topImage;
    public ImageView bottomImage;
    public LinearLayout centerLayout;
    public View centerDivider;
    public LinearLayout itemCenterLayout;
    public RelativeLayout itemLeftLayout;
    private RelativeLayout itemRightLayout;
    public ImageView cardBackground;

    /**
     * Null when the extra is missing; inItView then fills nothing, and the pay button only shows a
     * toast.
     */
    private MallCardBean cardBean;

    /**
     * Shown verbatim in useText, while htmlRuleText goes through Html.fromHtml so its span and br
     * tags render as separate lines.
     */
    private String useRuleText ="充值平台币，优惠券中选择该券，即可直接抵扣相应金额的现金,游戏内使用时，直接勾选该券即可抵扣";
    private String htmlRuleText = "<span>1、以上各券仅限于平台注册用户充值平台币及游戏内支付时使用</span><br /><span>2、以上各券均不找零，不转借（即平台绑定信息与使用客户信息必须一致）各券均不可抵用现金</span><br /><span>3、以上各券均仅适用于规定项目，不能跨项使用。</span><br /><span>4、有效期内，.单笔充值只能使用一张卡券</span><br /><span>5、请在有效期内及时使用，未使用的优惠券过期后，将自动作废</span><br /><span>6、最终解释权归平台所有。</span><br />";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallcard_detial);
        // The key must match the one the caller used; the cast fails if another Serializable type
        // is stored under it.
        cardBean = (MallCardBean) getIntent().getSerializableExtra("hbbean");
        // A missing entry yields null here, which the rest of the screen treats as logged out.
        userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(this, "userBean");
        userSdkBean = (ClientInfo) PreferencesManager.readsharedPreferencesBean(this, "usersdkbean");
        // findById must run before inItView, because inItView writes into the view fields that
        // findById assigns.
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void findById() {

        titleNameText = findViewById(R.id.title_name);
        titleNameText.setText("卡券详情");
        titleLeftLayout = findViewById(R.id.title_left_linear);

        quotoText = findViewById(R.id.mall_card_quoto);
        typeText = findViewById(R.id.mall_card_type);
        titleText= findViewById(R.id.mall_card_title);
        detailText = findViewById(R.id.mall_card_detial);
        timeText = findViewById(R.id.mall_card_time);
        jifenText = findViewById(R.id.mall_card_jifen);
        priceText = findViewById(R.id.mall_card_price);
        surplusText = findViewById(R.id.mall_card_surplus);
        // setFlags replaces every paint flag, so anti-aliasing is added back next to the
        // strike-through that crosses out the original cash price.
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        gameDetailText = findViewById(R.id.game_card_detial);
        fanwText = findViewById(R.id.game_card_fanw);
        endTimeText = findViewById(R.id.game_card_endtime);
        useText = findViewById(R.id.game_card_use);
        summeryText = findViewById(R.id.game_card_summery);
        payButton = findViewById(R.id.card_pay_button);
        moneyText = findViewById(R.id.textmoney);
        moneyZkText = findViewById(R.id.textmoneyzk);

        bottomLayout = findViewById(R.id.card_bottom_relative);
        bottomActionText = findViewById(R.id.card_bottom_action);
        bottomCaseText = findViewById(R.id.card_bottom_case);

        topImage = findViewById(R.id.mall_card_top);
        bottomImage = findViewById(R.id.mall_card_bottom);
        centerLayout = findViewById(R.id.mall_card_center);
        centerDivider = findViewById(R.id.mall_card_center_view);
        itemRightLayout = findViewById(R.id.mall_card_item_right);
        itemLeftLayout = findViewById(R.id.mall_card_item_left);
        itemCenterLayout = findViewById(R.id.mall_card_item_center);
        cardBackground = findViewById(R.id.mall_card);


        payButton.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        bottomActionText.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        if(cardBean != null){
            typeText.setText(cardBean.getName());
            if(StringUtils.isNotEmpty(cardBean.getName())){
                typeText.setText(cardBean.getName());
            }else{
                typeText.setText("");
            }
            if(StringUtils.isNotEmpty(cardBean.getSummary())){
                titleText.setText(cardBean.getSummary());
            }else{
                titleText.setText("");
            }
            if(StringUtils.isNotEmpty(cardBean.getDesc())){
                detailText.setText(cardBean.getDesc());
            }else{
                detailText.setText("无更多内容");
            }
            // Both times are concatenated as received, so a null time shows as the text "null".
            timeText.setText("有效期："+ cardBean.getStart_time()+"至"+ cardBean.getEnd_time());
            // A missing remaining count is shown as zero.
            if(StringUtils.isNotEmpty(cardBean.getRemain())){
                surplusText.setText("剩余"+cardBean.getRemain()+"件");
            }else{
                surplusText.setText("剩余0件");
            }
            jifenText.setText(cardBean.getIntegral_price());

            // For type "3" the money field is a fraction, and it is multiplied by 10 for display:
            // "0.8" gives 8.0, and "8.0" is passed to StringUtils.formatDecimal. The value must be
            // a numeric string, or Float.parseFloat throws.
            if(cardBean.getType().equals("3")){
                if(StringUtils.isNotEmpty(cardBean.getMoney())){
                    float moneyCal = Float.parseFloat(cardBean.getMoney())*10;
                    quotoText.setText(StringUtils.formatDecimal(moneyCal+""));
                    moneyText.setVisibility(View.GONE);
                    moneyZkText.setVisibility(View.VISIBLE);
                }else{
                    quotoText.setText("0");
                    moneyText.setVisibility(View.GONE);
                    moneyZkText.setVisibility(View.VISIBLE);
                }
            }else{
                // Other types show the money string unchanged as an amount, with the currency
                // label visible.
                quotoText.setText(cardBean.getMoney());
                moneyText.setVisibility(View.VISIBLE);
                moneyZkText.setVisibility(View.GONE);
            }

            priceText.setText("￥"+ cardBean.getPrice());

            //卡券样式
            if(cardBean.getType().equals("1")){
                setCardStyle(1);
            }else{
                setCardStyle(2);
            }
            // An empty threshold leaves fanwText as it was in the layout. A value of zero or less
            // means no minimum, and "50" produces the "满50元可用" text. The threshold must be an
            // integer string.
            if(StringUtils.isNotEmpty(cardBean.getThreshold())){
                if(Integer.parseInt(cardBean.getThreshold())<=0){
                    fanwText.setText(cardBean.getSummary()+",无金额限制。");
                }else{
                    fanwText.setText( cardBean.getSummary()+",满"+ cardBean.getThreshold()+"元可用。");
                }
            }

            // gameDetailText is set only for types "1", "2" and "3"; the discount text reuses the
            // times-10 conversion and falls back to 0 when money is empty.
            if(cardBean.getType().equals("1")){
                gameDetailText.setText("充值券"+cardBean.getMoney()+"元");
            }else if(cardBean.getType().equals("2")){
                gameDetailText.setText("抵用券"+cardBean.getMoney()+"元");
            }else if(cardBean.getType().equals("3")){
                float moneyCal = StringUtils.isNotEmpty(cardBean.getMoney()) ? Float.parseFloat(cardBean.getMoney())*10 : 0;
                gameDetailText.setText("折扣券"+StringUtils.formatDecimal(moneyCal+"")+"折");
            }
            endTimeText.setText(cardBean.getEnd_time()+"前");
            useText.setText(useRuleText);
            summeryText.setText(Html.fromHtml(htmlRuleText));
            // checkIntegral runs last, once every text is filled, because it may replace the pay
            // button with the bottom bar.
            checkIntegral(cardBean.getIntegral_price());
        }
    }

    /**
     * A logged-out user always gets the login bar. Otherwise both strings are parsed as integers:
     * with a price of "500" and user points of "300", 300 < 500, so the insufficient-points bar
     * appears. With enough points, or with either string empty, nothing changes, and payButton
     * keeps its layout visibility.
     */
    public void checkIntegral(String integralStr){
            if(userSdkBean == null || userBean == null){
                bottomLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                bottomCaseText.setText("需要登录后才能兑换");
                bottomActionText.setText("去登录");
                return;
            }
            if(StringUtils.isNotEmpty(integralStr)&&StringUtils.isNotEmpty(userBean.getIntegral())){
                int money = Integer.parseInt(integralStr);
                if(Integer.parseInt(userBean.getIntegral())<money){
                    bottomLayout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    bottomCaseText.setText("积分不足");
                    bottomActionText.setText("去赚积分");
                }
            }
    }

    /**
     * Style 1 uses the "_r" images and the orangeraj colour; any other value uses the "_o" images
     * and orangeraa. The dotted divider is the same in both.
     */
    private void setCardStyle(int style){
        if(style == 1){
            BitmapDrawable top = ImageUtil.getBitmapDrawable(this, R.mipmap.card_top_r);
            ImageUtil.setDrawable(topImage, top);
            BitmapDrawable bg = ImageUtil.getBitmapDrawable(this, R.mipmap.card_bottom_r);
            ImageUtil.setDrawable(bottomImage, bg);
            centerLayout.setBackgroundColor(getResources().getColor(R.color.orangeraj));
            centerDivider.setBackgroundResource(R.drawable.dotted_line_o);
            itemRightLayout.setBackgroundResource(R.drawable.background_orangeaj_righttop);
            itemLeftLayout.setBackgroundResource(R.drawable.background_orangeaj_lefttop);
            itemCenterLayout.setBackgroundColor(getResources().getColor(R.color.orangeraj));
            cardBackground.setBackgroundResource(R.mipmap.mall_cardr_right);
        }else{
            BitmapDrawable top = ImageUtil.getBitmapDrawable(this, R.mipmap.card_top_o);
            ImageUtil.setDrawable(topImage, top);
            BitmapDrawable bg = ImageUtil.getBitmapDrawable(this, R.mipmap.card_bottom_o);
            ImageUtil.setDrawable(bottomImage, bg);
            centerLayout.setBackgroundColor(getResources().getColor(R.color.orangeraa));
            centerDivider.setBackgroundResource(R.drawable.dotted_line_o);
            itemRightLayout.setBackgroundResource(R.drawable.background_orangeaa_righttop);
            itemLeftLayout.setBackgroundResource(R.drawable.background_orangeaa_lefttop);
            itemCenterLayout.setBackgroundColor(getResources().getColor(R.color.orangeraa));
            cardBackground.setBackgroundResource(R.mipmap.mall_card_right);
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
            case R.id.card_pay_button:
                if(cardBean != null){
                    showPayDialog(cardBean);
                }else{
                    ToastUtil.getInstance().show(this, "卡券为空", null);
                }
                break;
            // This mirrors checkIntegral. A logged-in user who is short of points goes to
            // MeJifenTaskActivity, and a logged-out user goes to UserSession.toLogin. A logged-in
            // user with enough points gets no action. In both navigating cases this screen is
            // finished, so going back does not return to it.
            case R.id.card_bottom_action:
                if(userBean != null && userSdkBean != null){
                    if(StringUtils.isNotEmpty(cardBean.getIntegral_price())&&StringUtils.isNotEmpty(userBean.getIntegral())){
                        int money = Integer.parseInt(cardBean.getIntegral_price());
                        if(Integer.parseInt(userBean.getIntegral())<money){
                            Intent intent = new Intent(this, MeJifenTaskActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }else{
                    UserSession.toLogin(this);
                    finish();
                }
                break;
        }
    }

    /**
     * Builds a new BottomSheetDialog on each call, showing the card name, the crossed-out cash
     * price and the points to be spent.
     */
    public void showPayDialog(final MallCardBean bean){
        if(bean != null){
            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            View view = View.inflate(this, R.layout.dialog_mallcard_layout, null);
            TextView title = view.findViewById(R.id.card_oder_title);
            TextView method = view.findViewById(R.id.card_oder_method);
            TextView money = view.findViewById(R.id.card_oder_money);
            TextView total = view.findViewById(R.id.card_pay_money);
            ImageView close = view.findViewById(R.id.dialog_close_img);
            TextView button = view.findViewById(R.id.card_pay_button);

            title.setText(bean.getName());
            money.setText("￥"+bean.getPrice());
            total.setText(bean.getIntegral_price());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the request, so its button cannot be pressed
                    // again for the same sheet.
                    dialog.dismiss();
                    // DialogHelper.dismissLoading is called first in both callbacks, so the
                    // loading indicator goes away on either outcome.
                    HttpRequest.exchangeIntegral(bean.getId(),MallCardDetialActivity.this, "MallCardDetialActivity", new PayCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            DialogHelper.dismissLoading();
                            if(response != null) {
                                // Counts(4) goes to EventBus subscribers. This activity is then
                                // finished through ActivityStack, and the result screen receives
                                // the exchanged card id under "cardid".
                                EventBus.getDefault().post(new Counts(4));
                                ActivityStack.getInstance().finishActivity(MallCardDetialActivity.class);
                                Intent intent = new Intent(MallCardDetialActivity.this,MallCardBackActivity.class);
                                intent.putExtra("cardid",bean.getId());
                                startActivity(intent);
                            }
                            ToastUtil.getInstance().show(MallCardDetialActivity.this, response.message, null);
                        }
                        @Override
                        public void onFailure(ApiResponse response) {
                            DialogHelper.dismissLoading();
                            if(response != null && StringUtils.isNotEmpty(response.message)){
                                ToastUtil.getInstance().show(MallCardDetialActivity.this,response.message, null);
                            }else{
                                ToastUtil.getInstance().show(MallCardDetialActivity.this, "接口异常", null);
                            }
                        }
                    });
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The same flag replacement as on the detail page: strike-through plus anti-aliasing
            // on the cash price.
            money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            dialog.setContentView(view);
            dialog.show();
        }
    }

}
