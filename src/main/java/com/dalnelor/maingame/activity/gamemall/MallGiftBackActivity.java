/*
 * Shows the result screen after a gift exchange: it reads the exchanged gift's title and a
 * serializable list of GiftBean from the launching Intent, then fills up to two fixed gift cards
 * from the first two list entries. onCreate reads the extras before findById binds views and
 * listeners, inItView sets the header texts and inItData binds the cards, because each step uses
 * fields the earlier one set. Tapping a card opens MallGiftDetialActivity for that entry, the use
 * button opens MyGiftyActivity and closes this screen, and the back area just closes it.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.me.MyGiftyActivity;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoaderHelper;

import java.util.ArrayList;

public class MallGiftBackActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    /**
     * Title from the "giftname" extra, inserted as is into the success sentence, so a missing
     * extra appears as the text "null".
     */
    private String giftTitle;
    //礼包集合
    private ArrayList<GiftBean> giftList;

    //布局顶端返回部分的
    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private TextView backTitle;

    //礼包一的名称等
    private CardView cardView1;
    /**
     * Card one widgets, always bound to giftList index 0.
     */
    public TextView giftPrice1;
    public ImageView giftImage1;
    public TextView giftName1;
    public TextView giftDetail1;
    public TextView giftSurplus1;
    public TextView giftScore1;

    //礼包二的名称等
    private CardView cardView2;
    /**
     * Card two widgets, always bound to giftList index 1.
     */
    public TextView giftPrice2;
    public ImageView giftImage2;
    public TextView giftName2;
    public TextView giftDetail2;
    public TextView giftSurplus2;
    public TextView giftScore2;

    //使用按钮
    private Button useButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallgift_back_detial_layout);
        giftTitle = getIntent().getStringExtra("giftname");
        // Unchecked cast of an optional extra; when it is absent giftList stays null and inItData
        // hides both cards.
        giftList = (ArrayList<GiftBean>) getIntent().getSerializableExtra("list");
        // Views must be bound before inItView and inItData write into them.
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
        titleLeftLayout = this.findViewById(R.id.title_left_linear);
        titleName = this.findViewById(R.id.title_name);
        backTitle = this.findViewById(R.id.back_title);
        useButton = this.findViewById(R.id.gift_use);
        //礼包一控件
        cardView1 = this.findViewById(R.id.cardview1);
        giftPrice1 = this.findViewById(R.id.mall_gift_price1); // 原价1
        // setFlags replaces all paint flags rather than adding one, so anti-aliasing is set again
        // next to the strike-through used for the original price.
        giftPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        giftImage1 = this.findViewById(R.id.mall_gift_img1);
        giftName1 = this.findViewById(R.id.mall_gift_name1);
        giftDetail1 = this.findViewById(R.id.mall_gift_detial1);
        giftSurplus1 = this.findViewById(R.id.mall_gift_surplus1);
        giftScore1 = this.findViewById(R.id.mall_gift_jifen1);

        //礼包二控件
        cardView2 = this.findViewById(R.id.cardview2);
        giftPrice2 = this.findViewById(R.id.mall_gift_price2); // 原价2
        giftPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        giftImage2 = this.findViewById(R.id.mall_gift_img2);
        giftName2 = this.findViewById(R.id.mall_gift_name2);
        giftDetail2 = this.findViewById(R.id.mall_gift_detial2);
        giftSurplus2 = this.findViewById(R.id.mall_gift_surplus2);
        giftScore2 = this.findViewById(R.id.mall_gift_jifen2);

        // All four clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        titleLeftLayout.setOnClickListener(this);
        useButton.setOnClickListener(this);
        cardView1.setOnClickListener(this);
        cardView2.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("购买成功");
        backTitle.setText("恭喜你兑换" + giftTitle + "礼包成功！您可以进入我的礼包中查看。");
    }

    @Override
    public void inItData() {
        // Each card checks the list size on its own: a null or empty list hides both cards, and a
        // one-entry list fills card one and hides card two.
        if (giftList != null && giftList.size() > 0) {
            GiftBean gift = giftList.get(0);
            giftName1.setText(gift.getName());
            giftDetail1.setText(Html.fromHtml(gift.getContent()));
            giftScore1.setText(gift.getGiftscore());
            giftPrice1.setText(gift.getGiftprice());
            // Remaining stock is total minus quantity taken, e.g. total "50" and quantity "12"
            // give "剩余38件"; both strings must hold plain integers or Integer.parseInt throws.
            int surplus = Integer.parseInt(gift.getTotal()) - Integer.parseInt(gift.getQuantity());
            giftSurplus1.setText("剩余" + surplus + "件");
            // Image URL is BASE_URL plus a 120x120 thumbnail path built from the gift's image
            // file.
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(gift.getGiftimgfile(), 120, 120), giftImage1, ImageLoaderHelper.defaultOptions());
        } else {
            // INVISIBLE rather than GONE keeps the card's space in the layout.
            cardView1.setVisibility(View.INVISIBLE);
        }
        if (giftList != null && giftList.size() > 1) {

            GiftBean gift = giftList.get(1);
            giftName2.setText(gift.getName());
            giftDetail2.setText(Html.fromHtml(gift.getContent()));
            giftScore2.setText(gift.getGiftscore());
            giftPrice2.setText(gift.getGiftprice());
            int surplus = Integer.parseInt(gift.getTotal()) - Integer.parseInt(gift.getQuantity());
            giftSurplus2.setText("剩余" + surplus + "件");
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(gift.getGiftimgfile(), 120, 120), giftImage2, ImageLoaderHelper.defaultOptions());
        } else {
            cardView2.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gift_use:
                // Finishing after the start means going back from the gift list does not return to
                // this result screen.
                startActivity(new Intent(MallGiftBackActivity.this, MyGiftyActivity.class));
                finish();
                break;
            case R.id.cardview1:
                // Same size guard as inItData, so a click does nothing when the list has no entry
                // for this card.
                if (giftList != null && giftList.size() > 0) {
                    GiftBean giftBean = giftList.get(0);
                    openGiftDetail(giftBean);
                }
                break;
            case R.id.cardview2:
                if (giftList != null && giftList.size() > 1) {
                    GiftBean giftBean = giftList.get(1);
                    openGiftDetail(giftBean);

                }
                break;
            case R.id.title_left_linear:
                finish();
                break;
        }
    }

    /**
     * Passes the whole bean under "giftbean", which MallGiftDetialActivity.inItView reads, so the
     * detail screen can render without requesting the gift by id.
     */
    public void openGiftDetail(GiftBean giftBean) {
        Intent intent = new Intent(MallGiftBackActivity.this, MallGiftDetialActivity.class);
        intent.putExtra("giftbean", giftBean);
        startActivity(intent);
    }

}
