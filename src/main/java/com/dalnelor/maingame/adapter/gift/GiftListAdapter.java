/*
 * Binds gift packs into RecyclerView rows showing a logo, name, HTML content, a remaining-stock
 * bar and one action button. bindItem chooses the button label and clickability from UserSession's
 * claimed-gift record, the stock numbers and the end time. ItemClickListener reads that label back
 * to decide between copying the stored code to the clipboard and starting a claim through
 * GiftManager, and row taps open the detail activity. setGifts keeps the caller's list by
 * reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.dalnelor.maingame.adapter.gift;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GiftBean> gifts;
    /**
     * Obtained once from the constructor's context and reused by every row's copy action.
     */
    private ClipboardManager clipboardManager;

    public GiftListAdapter(Context context) {
        this.context = context;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size() ;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_gift_item, parent, false);
        return new ItemViewHolder(v);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder always returns an ItemViewHolder.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        GiftBean gift = gifts.get(position);
        if(gift!=null){
            // A new listener per bind captures this row's gift and position; the row layout and
            // the button share it and it dispatches on the clicked view's id.
            ItemClickListener listener = new ItemClickListener(context, gift, position, itemViewHolder);
            itemViewHolder.actionButton.setOnClickListener(listener);
            itemViewHolder.itemLayout.setOnClickListener(listener);
            bindItem(itemViewHolder, gift);
        }

    }

    public void bindItem(ItemViewHolder holder, GiftBean giftBean){

        if(giftBean!=null){
            // Requests a 120 by 120 thumbnail path and prefixes it with BASE_URL.
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL+ ImageLoaderHelper.buildThumbnailUrl(giftBean.getLogofile(), 120, 120), holder.giftImage, ImageLoaderHelper.defaultOptions());
            holder.nameText.setText(giftBean.getName());
            holder.contentText.setText(Html.fromHtml(giftBean.getContent()));
            // Both stay 0 when there is no end time, so the expiry test now>fromtime is false and
            // such gifts never show as expired.
            long now = 0;
            long fromtime = 0;
            if(StringUtils.isNotEmpty(giftBean.getEndtime())){
                String dateStr = DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss");
                now = Long.parseLong(dateStr);
                // Only the first ten characters are parsed as seconds, e.g. "1234567890999" gives
                // 1234567890; a shorter or non-numeric value throws.
                String endtime = giftBean.getEndtime().substring(0, 10);
                fromtime =  Long.parseLong(endtime);
            }
            boolean clean = false;
            // Example: total 50 and quantity 20 give left 30 and progress 100-40=60, shown as
            // "60%" on a bar of max 50 at 30; quantity 50 gives progress 0 and marks the gift as
            // sold out.
            if(StringUtils.isNotEmpty(giftBean.getTotal())&&StringUtils.isNotEmpty(giftBean.getQuantity())){
                float total = Integer.parseInt(giftBean.getTotal());
                float quantity = Integer.parseInt(giftBean.getQuantity());
                float left = total -quantity;
                if(total>0){
                    float progress = 100 - (quantity / total) * 100;
                    if(progress<=0){
                        holder.progressText.setText("0%");
                        holder.progressBar.setProgress(0);
                        clean = true;
                    }else{
                        holder.progressText.setText((int)progress+"%");
                        holder.progressBar.setMax((int) total);
                        holder.progressBar.setProgress((int) left);
                    }
                }else{
                    holder.progressText.setText("0%");
                    holder.progressBar.setProgress(0);
                    clean = true;
                }
            }
            // A gift the user already holds gets the copy label whatever its stock or end time.
            if(UserSession.hasGift(giftBean.getId())){
                //已经领取
                holder.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
                holder.actionButton.setClickable(true);
                holder.actionButton.setFocusable(true);
                holder.actionButton.setText("复制");
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                // Sold out is checked before expiry, so a gift that is both shows the sold-out
                // label.
                if(clean){
                    holder.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
                    holder.actionButton.setClickable(false);
                    holder.actionButton.setFocusable(false);
                    holder.actionButton.setText("已领完");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                }else if(now>fromtime){
                    holder.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
                    holder.actionButton.setClickable(false);
                    holder.actionButton.setFocusable(false);
                    holder.actionButton.setText("已过期");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    // Only this branch uses the download-style background, marking the one
                    // claimable state.
                    holder.actionButton.setBackgroundResource(R.drawable.button_game_down);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    holder.actionButton.setClickable(true);
                    holder.actionButton.setFocusable(true);
                    holder.actionButton.setText("领取");
                }

            }



        }
    }




    /**
     * Holds the row's views, looked up once when the row is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView giftImage;
        private TextView nameText;
        private TextView progressText;
        public  TextView contentText;
        private ProgressBar progressBar;
        private Button actionButton;
        private RelativeLayout itemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            giftImage = itemView.findViewById(R.id.gift_left_img);
            nameText = itemView.findViewById(R.id.item_gift_name);
            progressText = itemView.findViewById(R.id.item_gift_progress_size);
            contentText = itemView.findViewById(R.id.item_gift_content);
            progressBar = itemView.findViewById(R.id.item_gift_progressbar);
            actionButton = itemView.findViewById(R.id.item_gift_button);
            itemLayout = itemView.findViewById(R.id.gift_relative);
        }

    }


    class ItemClickListener implements View.OnClickListener {

        private Context context;
        private GiftBean gift;
        private ItemViewHolder holder;
        private int position;

        public ItemClickListener(Context context, GiftBean gift, int position, ItemViewHolder holder) {
            this.context = context;
            this.gift = gift;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.item_gift_button:
                    if(UserSession.getUserBean(context)!=null){
                        if(gift!=null){
                            // Depends on bindItem using exactly this label for claimed gifts;
                            // changing the text in one place without the other sends copy taps
                            // into the claim path.
                            if(holder.actionButton.getText().equals("复制")){
                                ClipData clipData = ClipData.newPlainText("code", UserSession.getGiftCode(gift.getId()));
                                clipboardManager.setPrimaryClip(clipData);
                                Toast.makeText(context, "已经复制"+UserSession.getGiftCode(gift.getId()), Toast.LENGTH_SHORT).show();
                            }else{
                                // The cast requires the adapter to be built with an Activity
                                // context; the dialog is shown before GiftManager.receiveGift is
                                // called with type 2, the gift and its list position.
                                DialogHelper.showLoading((Activity) context,  "领取中，请稍候...", true);
                                //领取礼包
                                GiftManager.receiveGift(context, 2, gift, position);
                            }

                        }
                    }else{
                        // Without a stored user bean no claim or copy happens and the login flow
                        // is opened instead.
                        UserSession.toLogin(context);
                    }
                    break;
                case R.id.gift_relative:
                    Intent intent = new Intent(context, GameGiftDetialActivity.class);
                    // The GiftBean travels as an intent extra, so it has to be Serializable or
                    // Parcelable; the index lets the detail screen refer back to this row.
                    intent.putExtra("giftbean", gift);
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                    break;
            }

        }
    }


}
