/*
 * Binds a list of mall cards to a RecyclerView and turns a tap on a card into an event on the
 * default EventBus. Callers hand over the list and a Context through setData before the adapter is
 * shown, because getItemCount and the bind methods read both fields without checks. For each row,
 * bindCard fills the texts through bindCardData, which also chooses between a discount display and
 * an amount display and picks one of two colour themes from the card's threshold. bindCard then
 * attaches a listener that remembers the row's position, so a tap can post the matching card.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Binding;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RechargeCardAdapter extends RecyclerView.Adapter {
    private List<MallCardBean> cards;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    /**
     * Neither field is checked for null later, so this must run before the adapter is attached; it
     * does not notify observers, so replacing data on a live list needs a separate
     * notifyDataSetChanged.
     */
    public void setData(Context context, List<MallCardBean> cards) {
        this.cards = cards;
        this.context = context;
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recharge_card_item, parent, false);
        return new CardViewHolder(v);
    }

    /**
     * A null entry is skipped entirely, so a recycled holder keeps the texts, theme and click
     * listener of the card it showed before.
     */
    public void bindCard(final CardViewHolder holder, final int position) {
        MallCardBean bean= cards.get(position);
        if ( bean != null) {
            bindCardData(holder,position);
            // A new listener on each bind captures the current position and replaces the one left
            // from the holder's previous row.
            CardClickListener listener = new CardClickListener(context, position);
            holder.cardLayout.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setData has not been called.
        return cards.size();
    }

    public void bindCardData(CardViewHolder holder, int position) {
        MallCardBean mallCardBean = cards.get(position);
        if (mallCardBean != null) {
            // Both times are inserted as the bean returns them, with no formatting.
            holder.timeText.setText("有效期："+mallCardBean.getStart_time()+ "至" +mallCardBean.getEnd_time());
            holder.typeText.setText(mallCardBean.getName());
            holder.titleText.setText(mallCardBean.getSummary());
            holder.detailText.setText(mallCardBean.getDesc());

            // For type "3" the money field is shown as a discount: the value is multiplied by ten,
            // so "0.8" becomes 8.0 before StringUtils.formatDecimal formats it, and the discount
            // label replaces the money label. getType must not return null here.
            if(mallCardBean.getType().equals("3"))
            {
                if(StringUtils.isNotEmpty(mallCardBean.getMoney()))
                {
                    // A non-empty value that is not a number makes parseFloat throw
                    // NumberFormatException.
                    float discount=Float.parseFloat(mallCardBean.getMoney())*10;
                    holder.quotoText.setText(StringUtils.formatDecimal(discount + ""));
                    holder.moneyText.setVisibility(View.GONE);
                    holder.discountText.setVisibility(View.VISIBLE);
                }else{
                    // With no money value, the discount reads 0 and is still shown under the
                    // discount label.
                    holder.quotoText.setText( "0");
                    holder.moneyText.setVisibility(View.GONE);
                    holder.discountText.setVisibility(View.VISIBLE);
                }
            }else {
                // Any other type shows the raw money string beside the money label.
                holder.quotoText.setText( mallCardBean.getMoney());
                holder.moneyText.setVisibility(View.VISIBLE);
                holder.discountText.setVisibility(View.GONE);
            }

            // The threshold picks the theme: an empty value or one of 0 or less gives theme 0, and
            // any positive value gives theme 1, so "50" yields theme 1. A string that is not an
            // integer makes parseInt throw.
            if(StringUtils.isNotEmpty(mallCardBean.getThreshold()))
            {
                int threshold=Integer.parseInt(mallCardBean.getThreshold());
                if(threshold <=0)
                    applyCardTheme(0, holder);
                else
                    applyCardTheme(1, holder);
            }else
                applyCardTheme(0, holder);
        }


    }
    /**
     * Theme 0 uses the _r images and the orangeraj colour; any other value uses the _o images and
     * the orangeraa colour. Both branches set every themed view, so a recycled holder never mixes
     * the two styles.
     */
    private void applyCardTheme( int theme,CardViewHolder holder) {
        if (theme == 0) {
            BitmapDrawable topDrawable = ImageUtil.getBitmapDrawable(context, R.mipmap.card_top_r);
            ImageUtil.setDrawable(holder.topImage, topDrawable);
            BitmapDrawable bottomDrawable = ImageUtil.getBitmapDrawable(context, R.mipmap.card_bottom_r);
            ImageUtil.setDrawable(holder.bottomImage, bottomDrawable);

            holder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraj));
            holder.centerDivider.setBackgroundResource(R.drawable.dotted_line_o);

            holder.rightPanel.setBackgroundResource(R.drawable.background_orangeaj_righttopbottom);
            holder.leftPanel.setBackgroundResource(R.drawable.background_orangeaj_lefttopbottom);
            holder.centerPanel.setBackgroundColor(context.getResources().getColor(R.color.orangeraj));
            holder.rightImage.setBackgroundResource(R.mipmap.mall_cardr_right);
        }else {
            BitmapDrawable topDrawable = ImageUtil.getBitmapDrawable(context, R.mipmap.card_top_o);
            ImageUtil.setDrawable(holder.topImage, topDrawable);
            BitmapDrawable bottomDrawable = ImageUtil.getBitmapDrawable(context, R.mipmap.card_bottom_o);
            ImageUtil.setDrawable(holder.bottomImage, bottomDrawable);
            holder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraa));
            holder.centerDivider.setBackgroundResource(R.drawable.dotted_line_o);
            holder.rightPanel.setBackgroundResource(R.drawable.background_orangeaa_righttopbottom);
            holder.leftPanel.setBackgroundResource(R.drawable.background_orangeaa_lefttopbottom);
            holder.centerPanel.setBackgroundColor(context.getResources().getColor(R.color.orangeraa));
            holder.rightImage.setBackgroundResource(R.mipmap.mall_card_right);
        }
    }

    public class CardClickListener implements View.OnClickListener {
        private Context context;
        private int position;

        public CardClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The id check passes only for cardItem, which is the layout that bindCard attaches
            // this listener to.
            switch (view.getId()) {
                case R.id.cardItem:
                    // Subscribers to Binding receive the tag "selectCard" together with the card
                    // at the captured position, read from the list at the moment of the click.
                    EventBus.getDefault().post(new Binding("selectCard", cards.get(position)));
                    break;
            }
        }
    }

    /**
     * Looks up every child view once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cardLayout;
        public TextView quotoText;
        public TextView typeText;
        public TextView titleText;
        public TextView detailText;
        public TextView timeText;
        public TextView moneyText;
        public ImageView topImage;
        public ImageView bottomImage;
        public LinearLayout centerLayout;
        public View centerDivider;
        public RelativeLayout rightPanel;
        public RelativeLayout leftPanel;
        public LinearLayout centerPanel;
        public ImageView selectImage;
        public ImageView rightImage;
        public TextView discountText;


        public CardViewHolder(View view) {
            super(view);
             cardLayout = view.findViewById(R.id.cardItem);
             quotoText = view.findViewById(R.id.mall_card_quoto);
             typeText = view.findViewById(R.id.mall_card_type);
             titleText = view.findViewById(R.id.mall_card_title);
             detailText = view.findViewById(R.id.mall_card_detial);
             timeText = view.findViewById(R.id.mall_card_time);
             moneyText=view.findViewById(R.id.textmoney);
             topImage = view.findViewById(R.id.mall_card_top);
             bottomImage = view.findViewById(R.id.mall_card_bottom);
             centerLayout = view.findViewById(R.id.mall_card_center);
             centerDivider = view.findViewById(R.id.mall_card_center_view);

             rightPanel = view.findViewById(R.id.mall_card_item_right);
             leftPanel = view.findViewById(R.id.mall_card_item_left);
             centerPanel = view.findViewById(R.id.mall_card_item_center);
             selectImage = view.findViewById(R.id.card_select_img);
             rightImage = view.findViewById(R.id.card_item_right);

            discountText=view.findViewById(R.id.textmoneyzk);
        }
    }
}
