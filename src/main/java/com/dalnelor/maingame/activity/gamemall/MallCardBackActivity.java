/*
 * Shows up to two coupon cards related to an exchanged card, with a button that leads to recharge.
 * onCreate reads the "cardid" extra, binds views, sets texts and then posts that id through
 * CookieApiClient; parseCoupons turns a status-1 response into MallCardBean objects in cards, and
 * showCards fills the first and second card views from entries 0 and 1. The cards list is shared
 * with onClick, which opens MallCardDetialActivity with the tapped card's bean. A status of -240
 * sends the user back to login instead.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.me.RechargeActivity;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCardBackActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    /**
     * Views of the first card (cards index 0, cardView1); the fields ending in 2 below belong to
     * the second card.
     */
    private RelativeLayout backgroundLeftLayout, backgroundRightLayout,titleLeftLayout;
    private LinearLayout leftContainer, rightContainer;
    private ImageView topImage,bottomImage,centerImage,rightImage;
    private RelativeLayout backgroundLeftLayout2, backgroundRightLayout2;
    private LinearLayout background2LeftContainer, background2RightContainer;
    private ImageView topImage2, bottomImage2,centerImage2,rightImage2;

    private TextView priceText, moneyText ,nameText,typeText,detailText,integralText,discountMoneyText;
    /**
     * Text fields ending in 1 belong to the second card (cards index 1, cardView2); those without
     * a suffix belong to the first.
     */
    private TextView priceText1, moneyText1 ,nameText1,typeText1,detailText1,integralText1,discountMoneyText1;
    private TextView titleText,backTitleText;

    private CardView cardView2,cardView1;

    private Button useButton;

    /**
     * Taken from the launching intent's "cardid" extra and sent as the request parameter; null
     * when the extra is absent.
     */
    private String cardId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallcard_back_layout);
        // cardId has to be read before inItData sends it, and findById must come before inItView
        // and the request, which both use the bound views.
        cardId=getIntent().getStringExtra("cardid");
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

        backgroundLeftLayout=findViewById(R.id.relative_backgroundleft);
        backgroundRightLayout=findViewById(R.id.relative_backgroundright);
        leftContainer=findViewById(R.id.linear_backgroundleft);
        rightContainer=findViewById(R.id.linear_backgroundright);
        bottomImage=findViewById(R.id.image_img_bottom);
        topImage=findViewById(R.id.image_img_top);
        centerImage=findViewById(R.id.image_imgcenter);
        rightImage=findViewById(R.id.image_img_right);

        backgroundLeftLayout2=findViewById(R.id.relative_background2left);
        backgroundRightLayout2=findViewById(R.id.relative_background2right);
        background2LeftContainer=findViewById(R.id.linear_background2left);
        background2RightContainer=findViewById(R.id.linear_background2right);
        topImage2=findViewById(R.id.image_img_top2);
        bottomImage2=findViewById(R.id.image_img_bottom2);
        centerImage2=findViewById(R.id.image_imgcenter2);
        rightImage2=findViewById(R.id.image_img_right2);

        moneyText=findViewById(R.id.textmoney) ;
        discountMoneyText=findViewById(R.id.textmoneyzk) ;
        discountMoneyText1=findViewById(R.id.textmoneyzk1) ;

        titleLeftLayout=findViewById(R.id.title_left_linear);
        titleText=findViewById(R.id.title_name);
        backTitleText=findViewById(R.id.back_title) ;
        useButton=findViewById(R.id.gift_use) ;

        priceText=findViewById(R.id.price) ;
        nameText=findViewById(R.id.title) ;
        typeText=findViewById(R.id.type) ;
        detailText=findViewById(R.id.type_detial) ;
        cardView2=findViewById(R.id.card_view2) ;
        cardView1=findViewById(R.id.card_view1) ;
        integralText=findViewById(R.id.jifen) ;

        priceText1=findViewById(R.id.price1) ;
        nameText1=findViewById(R.id.title1) ;
        moneyText1=findViewById(R.id.textmoney1) ;
        typeText1=findViewById(R.id.type1) ;
        detailText1=findViewById(R.id.type_detial1) ;
        integralText1=findViewById(R.id.jifen1) ;

        // All four clickable views share this activity as listener; onClick tells them apart by
        // view id.
        titleLeftLayout.setOnClickListener(this);
        useButton.setOnClickListener(this);
        cardView2.setOnClickListener(this);
        cardView1.setOnClickListener(this);
    }
    /**
     * Only theme 1 changes anything: it swaps the top and bottom images, both side backgrounds,
     * the container colours and the center and right images; any other value leaves the layout's
     * defaults.
     */
    private void setCardTheme(int theme) {
        if (theme == 1) {
            // Top and bottom images are loaded as BitmapDrawables through ImageUtil, while the
            // center and right images are set directly from resources.
            BitmapDrawable topDrawable = ImageUtil.getBitmapDrawable(this, R.mipmap.card_top_r);
            ImageUtil.setDrawable(topImage,topDrawable);
            BitmapDrawable bottomDrawable = ImageUtil.getBitmapDrawable(this, R.mipmap.card_bottom_r);
            ImageUtil.setDrawable(bottomImage,bottomDrawable);
            backgroundLeftLayout.setBackgroundResource(R.drawable.background_redaa_leftandbottom);
            leftContainer.setBackgroundColor(getResources().getColor(R.color.orangeraj));
            rightContainer.setBackgroundColor(getResources().getColor(R.color.orangeraj));
            centerImage.setImageResource(R.mipmap.hb_center_red);
            backgroundRightLayout.setBackgroundResource(R.drawable.background_redaa_rightandbottom);
            rightImage.setImageResource(R.mipmap.mall_cardr_right);
        }
    }

    /**
     * Same steps as setCardTheme, applied to the second card's views.
     */
    private void setSecondCardTheme(int theme) {
        if (theme == 1) {
            BitmapDrawable topDrawable = ImageUtil.getBitmapDrawable(this, R.mipmap.card_top_r);
            ImageUtil.setDrawable(topImage2,topDrawable);
            BitmapDrawable bottomDrawable = ImageUtil.getBitmapDrawable(this, R.mipmap.card_bottom_r);
            ImageUtil.setDrawable(bottomImage2,bottomDrawable);
            backgroundLeftLayout2.setBackgroundResource(R.drawable.background_redaa_leftandbottom);
            background2LeftContainer.setBackgroundColor(getResources().getColor(R.color.orangeraj));
            background2RightContainer.setBackgroundColor(getResources().getColor(R.color.orangeraj));
            centerImage2.setImageResource(R.mipmap.hb_center_red);
            backgroundRightLayout2.setBackgroundResource(R.drawable.background_redaa_rightandbottom);
            rightImage2.setImageResource(R.mipmap.mall_cardr_right);
        }
    }

    /**
     * 初始化View
     */
    @Override
    public void inItView() {
        titleText.setText("");
        backTitleText.setText("卡券兑换成功，点击按钮立刻去使用。");
    }

    /**
     * 初始化数据
     */
    @Override
    public void inItData() {
        // The only request this activity makes; results arrive asynchronously, so cards stays null
        // until parseCoupons handles a status-1 response.
        requestCoupons(MallCardBackActivity.this);
    }

  //优惠卷产品请求
    public void requestCoupons(final Context context)
    {
        Map<String,String> params=new HashMap<>();
        params.put("cardid",cardId);
        // On success the raw body is decoded with the default charset and parsed; on failure only
        // a toast is shown and cards is left as it was.
        CookieApiClient.getInstance(context).post(context, ApiUrls.GET_RELATIVE_COUPON_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response=new String(responseBody);
                AppLog.logInfo("",response);
                parseCoupons(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.getInstance().show(MallCardBackActivity.this,"接口出现异常",titleLeftLayout);
            }
        });
    }


    /**
     * Created on the first status-1 response and only ever appended to; null means no successful
     * response yet, which showCards and onClick both check.
     */
    private List<MallCardBean> cards=null;
    private void parseCoupons(String json) {
        try{
            if(StringUtils.isNotEmpty(json))
            {
                // Each element of "data" is read back as a JSON string and mapped onto
                // MallCardBean by Gson, so field mapping follows that class.
                com.google.gson.Gson gson=new com.google.gson.Gson();
                JSONObject jsonObject = new JSONObject(json);
                // getInt and getString throw JSONException when status or msg is missing; the
                // catch below only prints the trace, so the screen shows nothing new.
                int status=jsonObject.getInt("status");
                String msg=jsonObject.getString("msg");
                if(status==1)
                {
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    if(cards==null)
                    {
                        cards=new ArrayList<MallCardBean>();
                    }
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        String cardJson=jsonArray.getString(i);
                        MallCardBean card=gson.fromJson(cardJson,MallCardBean.class);
                        cards.add(card);
                    }
                    showCards();
                }
                else if(status==-240)
                {
                    // Status -240 restarts the login flow through SdkManager, naming this
                    // activity, and then shows the server's message.
                    SdkManager.getInstance(MallCardBackActivity.this).restartToLogin(MallCardBackActivity.this,"MallCardBackActivity",false);
                    Toast.makeText(MallCardBackActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Any other status only shows the server's msg.
                    Toast.makeText(MallCardBackActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    private void showCards()
    {
        // Card 0 fills the first card view and card 1 the second; each missing card hides its
        // view, so an empty list hides both and a single card hides only cardView2.
        if(cards!=null)
        {
            if(cards.size()>0)
            {
                MallCardBean card=cards.get(0);
                if(card!=null)
                {
                    // Type "3" shows money as a discount scaled by ten: "0.9" becomes 9.0,
                    // formatted by StringUtils.formatDecimal, and the discount label replaces the
                    // money label; an empty money shows "0" with the same labels.
                    if(card.getType().equals("3"))
                    {
                        if(StringUtils.isNotEmpty(card.getMoney()))
                        {
                            float discount= Float.parseFloat(card.getMoney());
                            discount=discount*10;
                            priceText.setText(StringUtils.formatDecimal(discount+""));
                            moneyText.setVisibility(View.GONE);
                            discountMoneyText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            priceText.setText("0");
                            moneyText.setVisibility(View.GONE);
                            discountMoneyText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Other types show money as given, with the plain money label.
                        priceText.setText(card.getMoney());
                        moneyText.setVisibility(View.VISIBLE);
                        discountMoneyText.setVisibility(View.GONE);
                    }
                    nameText.setText(card.getName());
                    integralText.setText(card.getIntegral_price());

                    // An empty summary or description clears the text instead of leaving the
                    // layout's text in place.
                    if(StringUtils.isNotEmpty(card.getSummary()))
                    {
                        typeText.setText(card.getSummary());
                    }
                    else
                    {
                        typeText.setText("");
                    }
                    if(StringUtils.isNotEmpty(card.getDesc()))
                    {
                        detailText.setText(card.getDesc());
                    }
                    else
                    {
                        detailText.setText("");
                    }

                    // Only type "1" gets the alternate theme; other types keep the layout's look.
                    if(card.getType().equals("1"))
                    {
                        setCardTheme(1);
                    }

                }
            }else
            {
                cardView1.setVisibility(View.GONE);
            }
            if(cards.size()>1)
            {
                // Same rules as for card 0, applied to the suffixed views and cardView2.
                MallCardBean card=cards.get(1);
                if(card!=null)
                {
                    if(card.getType().equals("3"))
                    {
                        if(StringUtils.isNotEmpty(card.getMoney()))
                        {
                            float discount= Float.parseFloat(card.getMoney());
                            discount=discount*10;
                            priceText1.setText(StringUtils.formatDecimal(discount+""));
                            moneyText1.setVisibility(View.GONE);
                            discountMoneyText1.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            priceText1.setText("0");
                            moneyText1.setVisibility(View.GONE);
                            discountMoneyText1.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        priceText1.setText(card.getMoney());
                        moneyText1.setVisibility(View.VISIBLE);
                        discountMoneyText1.setVisibility(View.GONE);
                    }
                    nameText1.setText(card.getName());
                    integralText1.setText(card.getIntegral_price());

                    if(StringUtils.isNotEmpty(card.getSummary()))
                    {
                        typeText1.setText(card.getSummary());
                    }
                    else
                    {
                        typeText1.setText("");
                    }
                    if(StringUtils.isNotEmpty(card.getDesc()))
                    {
                        detailText1.setText(card.getDesc());
                    }
                    else
                    {
                        detailText1.setText("");
                    }
                    if(card.getType().equals("1"))
                    {
                        setSecondCardTheme(1);
                    }
                }
            }else
            {
                cardView2.setVisibility(View.GONE);
            }

        }

    }

    /**
     * View事件监听
     */
    @Override
    public void onClick(View v) {
        // Back finishes; use opens RechargeActivity and finishes this screen, so going back from
        // recharge skips it.
        switch (v.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.gift_use:
                Intent intent=new Intent(MallCardBackActivity.this,RechargeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.card_view1:
                // cards is still null until the coupon request has succeeded
                if(cards!=null&&cards.size()>0)
                {
                    // The detail screen gets the tapped MallCardBean as the "hbbean" extra, and
                    // this screen then finishes.
                    Intent i=new Intent(MallCardBackActivity.this,MallCardDetialActivity.class);
                    i.putExtra("hbbean",cards.get(0));
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.card_view2:
                // Mirrors card_view1 with the second entry, which exists only when at least two
                // cards arrived.
                if(cards!=null&&cards.size()>1)
                {
                    Intent i=new Intent(MallCardBackActivity.this,MallCardDetialActivity.class);
                    i.putExtra("hbbean",cards.get(1));
                    startActivity(i);
                    finish();
                }
                break;
        }
    }
}
