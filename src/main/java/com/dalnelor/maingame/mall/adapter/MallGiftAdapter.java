/*
 * Lists gifts in a RecyclerView with name, HTML content, point cost, struck-through grey price,
 * remaining stock and a thumbnail, and opens the gift detail screen when a row is tapped.
 * onBindViewHolder fills the row for a non-null gift and attaches a GiftClickListener holding the
 * position in every case. The listener reads the gift from the current list at click time and
 * passes it with its index to the detail screen.
 */
package com.dalnelor.maingame.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.activity.gamemall.MallGiftDetialActivity;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoadCallback;
import com.dalnelor.maingame.util.ImageLoaderHelper;

import java.util.List;

public class MallGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setGifts, and getItemCount then reports 0; setGifts only swaps the reference, so
     * the caller has to notify the adapter.
     */
    private List<GiftBean> gifts;
    public MallGiftAdapter(Context context) {
        super();
        this.context=context;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.layout_fragment_mallgift_item,parent,false);
        RecyclerView.ViewHolder holder=new GiftViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftViewHolder giftViewHolder=(GiftViewHolder)holder;
        GiftBean bean=gifts.get(position);
        if(null!=bean){
            giftViewHolder.nameText.setText(bean.getName());
            // Content is parsed as HTML, so tags in it are rendered rather than shown as text.
            giftViewHolder.detailText.setText(Html.fromHtml(bean.getContent()));
            giftViewHolder.jifenText.setText(bean.getGiftscore());
            giftViewHolder.priceText.setText("￥"+bean.getGiftprice());
            // Remaining stock is total minus quantity: a total of "100" and quantity of "30" show
            // 剩余70件; non-numeric text throws NumberFormatException.
            int surplus=Integer.parseInt(bean.getTotal())-Integer.parseInt(bean.getQuantity());

            giftViewHolder.surplusText.setText("剩余"+surplus+"件");
            // Requests a 500 by 500 thumbnail URL for the image file and prefixes
            // ApiUrls.BASE_URL; the callback gets the raw file name, the target view and the
            // "Banner" tag.
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL+ ImageLoaderHelper.buildThumbnailUrl(bean.getGiftimgfile(),500,500), giftViewHolder.image, ImageLoaderHelper.bannerOptions(), new ImageLoadCallback(bean.getGiftimgfile(), giftViewHolder.image, "Banner"));
        }
        // Set outside the null check, so a null gift's row is still clickable and starts the
        // detail screen with a null "giftbean" extra.
        giftViewHolder.linear.setOnClickListener(new GiftClickListener(position));
    }

    @Override
    public int getItemCount() {
        return gifts==null?0:gifts.size();
    }

    class GiftViewHolder extends RecyclerView.ViewHolder{
        public TextView priceText;
        public ImageView image;
        public TextView nameText;
        public TextView detailText;
        public TextView surplusText;
        public TextView jifenText;
        public LinearLayout linear;

        public GiftViewHolder(View itemView) {
            super(itemView);
            priceText=itemView.findViewById(R.id.mall_gift_price);
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            // Colour and strike-through are set once per holder, so every price keeps the same
            // grey style across rebinds.
            priceText.setTextColor(context.getResources().getColor(R.color.grayy1));
            image=itemView.findViewById(R.id.mall_gift_img);
            nameText=itemView.findViewById(R.id.mall_gift_name);
            detailText=itemView.findViewById(R.id.mall_gift_detial);
            surplusText=itemView.findViewById(R.id.mall_gift_surplus);
            jifenText=itemView.findViewById(R.id.mall_gift_jifen);
            linear=itemView.findViewById(R.id.mall_gift_linear);
        }
    }

    /**
     * An inner class, so it uses the adapter's context and gift list directly.
     */
    class GiftClickListener implements View.OnClickListener{
        private int position;

        public GiftClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.mall_gift_linear:
                    Intent intent=new Intent(context, MallGiftDetialActivity.class);
                    // The gift goes under "giftbean" and its list position under "index", both
                    // taken from the list current at click time.
                    intent.putExtra("giftbean", gifts.get(position));
                    intent.putExtra("index",position);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
