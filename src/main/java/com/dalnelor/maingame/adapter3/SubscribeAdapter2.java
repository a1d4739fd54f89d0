/*
 * Feeds a ListView of subscription notifications in four layouts, choosing each layout from the
 * Notification's type string: gifts, events, games, and a feature layout for anything else.
 * getView inflates or reuses a row, takes that layout's holder from the view's tag, and passes the
 * matching bean to one of the bind methods. Gift rows carry the most logic. They show how much of
 * a gift is left, put the button into a copy, claimed-out, expired or claim state, and on tap
 * either copy the user's code to the clipboard or start a claim through GiftManager. Images are
 * loaded with Universal Image Loader from ApiUrls.BASE_URL plus a thumbnail path built by
 * ImageLoaderHelper.
 */
package com.dalnelor.maingame.adapter3;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.GameEvent;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Notification;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.StarBar;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class SubscribeAdapter2 extends BaseAdapter {
    private Context context;
    private List<Notification> items;
    /**
     * Obtained once in the constructor and used by gift rows to copy codes.
     */
    private ClipboardManager clipboardManager;
    /**
     * These four values are also the indexes ListView uses to keep recycled rows apart, so they
     * must stay within 0 to getViewTypeCount() - 1.
     */
    final int TYPE_GIFT = 0;
    final int TYPE_FEATURE = 1;
    final int TYPE_EVENT = 2;
    final int TYPE_GAME = 3;

    /**
     * context must be an Activity whenever gift rows can be tapped, because the claim path casts
     * it to show a loading dialog.
     */
    public SubscribeAdapter2(Context context) {
        this.context = context;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Stores the list as given without notifying observers; call notifyDataSetChanged afterwards.
     */
    public void setItems(List<Notification> items) {
        this.items = items;
    }
    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    /**
     * The type must be non-null or equals throws. Only exact matches of the three strings select
     * the gift, event and game layouts; every other value falls through to the feature layout.
     */
    @Override
    public int getItemViewType(int position) {
        Notification data = items.get(position);
        String type = data.getType();
        if (type.equals("appgift"))
            return TYPE_GIFT;
        else if (type.equals("appevent"))
            return TYPE_EVENT;
        else if(type.equals("app"))
            return TYPE_GAME;
        else
            return TYPE_FEATURE;
    }

    /**
     * Must equal the number of TYPE_ constants. ListView keeps one recycle pool per type, so any
     * convertView passed to getView already has the layout of the requested type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FeatureViewHolder featureHolder = null;
        EventViewHolder eventHolder = null;
        GiftViewHolder giftHolder = null;
        GameViewHolder gameHolder = null;
        int type = getItemViewType(position);
        // Each call sets only one of the four holder locals; the bind switch below reads the local
        // that matches type, so both switches must list the same cases.
        if (view == null) {
            switch (type) {
                case TYPE_FEATURE:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_subscribe_detila_msg_item, null);
                    featureHolder = new FeatureViewHolder();
                    initFeatureViews(featureHolder, view);
                    view.setTag(featureHolder);
                    break;
                case TYPE_GIFT:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_subscribe_gift_item, null);
                    giftHolder = new GiftViewHolder();
                    initGiftViews(giftHolder, view);
                    view.setTag(giftHolder);
                    break;
                case TYPE_EVENT:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_subscribe_detila_event_item, null);
                    eventHolder = new EventViewHolder();
                    initEventViews(eventHolder, view);
                    view.setTag(eventHolder);
                    break;
                case TYPE_GAME:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_subscribe_detial_game_item, null);
                    gameHolder = new GameViewHolder();
                    initGameViews(gameHolder, view);
                    view.setTag(gameHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_FEATURE:
                    // These casts rely on ListView returning a recycled view of the same type,
                    // which getViewTypeCount guarantees.
                    featureHolder = (FeatureViewHolder) view.getTag();
                    break;
                case TYPE_GIFT:
                    giftHolder = (GiftViewHolder) view.getTag();
                    break;
                case TYPE_EVENT:
                    eventHolder = (EventViewHolder) view.getTag();
                    break;
                case TYPE_GAME:
                    gameHolder = (GameViewHolder) view.getTag();
                    break;
            }
        }
        // Each Notification carries one bean per kind. Every bind method does nothing for a null
        // bean, so a reused row then keeps showing its earlier content.
        Notification data = items.get(position);
        switch (type) {
            case TYPE_FEATURE:
                bindFeature(featureHolder, data.getFeatureBean());
                break;
            case TYPE_GIFT:
                bindGift(giftHolder, data.getGameGiftBean(), position);
                break;
            case TYPE_EVENT:
                bindEvent(eventHolder, data.getGameEvent());
                break;
            case TYPE_GAME:
                bindGame(gameHolder, data.getGameBean(), position);
                break;
        }
        return view;
    }

    private void initGameViews(GameViewHolder holder, View view) {
        holder.gameImage = view.findViewById(R.id.game_img);
        holder.gameHotImage = view.findViewById(R.id.game_hot);
        holder.gameName = view.findViewById(R.id.game_name);
        holder.gameSize = view.findViewById(R.id.game_size);
        holder.gameDownloadCount = view.findViewById(R.id.game_downnum);
        holder.gameRatingBar = view.findViewById(R.id.game_ratingbar);
        holder.gameInstruction = view.findViewById(R.id.game_instruction);
        holder.subscribeImage = view.findViewById(R.id.subscribe);
        holder.gameDownloadButton = view.findViewById(R.id.game_download);
        holder.chartsLeftLayout = view.findViewById(R.id.game_charts_left_relative);
        holder.chartsLeftImage = view.findViewById(R.id.game_charts_left_img);
        holder.chartsLeftText = view.findViewById(R.id.game_charts_left_txt);
        holder.downloadProgressBar = view.findViewById(R.id.game_download_progressbar);
    }

    /**
     * Subscription state comes from UserSession: a subscribed game shows the game_unsubscribe
     * image, and any other game shows game_subscribe.
     */
    public void bindGame(final GameViewHolder holder, GameBean bean, int position) {
        if (bean != null) {

            holder.gameName.setText(bean.getName());
            holder.gameDownloadCount.setText(bean.getDownloadnum() + "次");
            holder.gameSize.setText(bean.getFilesize());
            holder.gameInstruction.setText(bean.getInstruction());
            if (UserSession.isSubscribed(bean.getId())) {
                holder.subscribeImage.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.game_unsubscribe));
            } else {
                holder.subscribeImage.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.game_subscribe));
            }

            // The score is parsed as a float for the star bar; an empty score leaves the bar as
            // the recycled row had it, and a non-numeric one makes parseFloat throw.
            if (StringUtils.isNotEmpty(bean.getScore())) {
                float score = Float.parseFloat(bean.getScore());
                holder.gameRatingBar.setStarMark(score);
            }
            // The logo is requested as a 120 by 120 thumbnail path appended to ApiUrls.BASE_URL.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(bean.getLogofile(), 120, 120), holder.gameImage, ImageLoaderHelper.defaultOptions());
            holder.chartsLeftLayout.setVisibility(View.GONE);
            holder.subscribeImage.setVisibility(View.VISIBLE);

            if (StringUtils.isNotEmpty(bean.getAttributename()))
                holder.gameHotImage.setVisibility(View.VISIBLE);
            else
                holder.gameHotImage.setVisibility(View.GONE);
            holder.gameDownloadButton.setVisibility(View.GONE);
            holder.downloadProgressBar.setVisibility(View.GONE);
            holder.gameHotImage.setVisibility(View.GONE);
            holder.subscribeImage.setVisibility(View.GONE);

        }
    }

    public void initGiftViews(GiftViewHolder holder, View view) {
        holder.giftImage = view.findViewById(R.id.gift_left_img);
        holder.giftName = view.findViewById(R.id.item_gift_name);
        holder.giftProgressText = view.findViewById(R.id.item_gift_progress_size);
        holder.giftContent = view.findViewById(R.id.item_gift_content);
        holder.giftProgressBar = view.findViewById(R.id.item_gift_progressbar);
        holder.giftButton = view.findViewById(R.id.item_gift_button);
    }

    /**
     * Works out two flags before styling the button: finish when nothing is left, and expiry from
     * comparing the current time with the gift's end time, both in seconds.
     */
    public void bindGift(final GiftViewHolder holder, final GiftBean bean, final int position) {
        if (bean != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(bean.getLogofile(), 120, 120), holder.giftImage, ImageLoaderHelper.defaultOptions());
            holder.giftName.setText(bean.getName());
            holder.giftContent.setText(Html.fromHtml(bean.getContent()));
            // Both stay 0 when the gift has no end time, so the later test nowtime > endtime is
            // false and such a gift never counts as expired.
            int nowtime = 0, endtime = 0;
            if (StringUtils.isNotEmpty(bean.getEndtime())) {
                // The current date-time is turned into seconds through DateUtil. The end time's
                // first ten characters are parsed as seconds, so a value shorter than ten
                // characters makes substring throw, and a non-numeric one makes parseInt throw.
                nowtime = Integer.parseInt(DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss"));
                endtime = Integer.parseInt(bean.getEndtime().substring(0, 10));
            }
            Boolean finish = false;
            // Progress is skipped when total or quantity is missing; finish then stays false and
            // the bar keeps what the recycled row showed.
            if (StringUtils.isNotEmpty(bean.getTotal()) && StringUtils.isNotEmpty(bean.getQuantity())) {
                float total = Integer.parseInt(bean.getTotal());
                float used = Integer.parseInt(bean.getQuantity());
                float rest = total - used;
                if (total > 0) {
                    // Quantity is treated as the used count: with total 200 and quantity 50,
                    // progress is 100 - 25 = 75, the text reads 75% and the bar shows 150 of 200.
                    // Once quantity reaches or passes total, progress is 0 or less and the gift is
                    // marked finished.
                    float progress = 100 - (used / total) * 100;
                    if (progress > 0) {
                        holder.giftProgressText.setText((int) (progress) + "%");
                        holder.giftProgressBar.setMax((int) total);
                        holder.giftProgressBar.setProgress((int) rest);
                    } else {
                        holder.giftProgressText.setText("0%");
                        holder.giftProgressBar.setProgress(0);
                        finish = true;
                    }
                } else {
                    // A total of zero or less also counts as finished.
                    holder.giftProgressText.setText("0%");
                    holder.giftProgressBar.setProgress(0);
                    finish = true;
                }
            }

            // The button states take precedence in this order. A gift the user already holds in
            // UserSession shows 复制 whatever its stock or expiry. Otherwise a finished gift comes
            // before an expired one, and only a gift that is neither shows 领取.
            if (UserSession.hasGift(bean.getId())) {
                holder.giftButton.setBackgroundResource(R.drawable.game_comment_submit_button);
                holder.giftButton.setClickable(true);
                holder.giftButton.setFocusable(true);
                holder.giftButton.setText("复制");
                holder.giftButton.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                if (finish) {
                    holder.giftButton.setBackgroundResource(R.drawable.game_comment_submit_button);
                    holder.giftButton.setClickable(false);
                    holder.giftButton.setFocusable(false);
                    holder.giftButton.setText("已领完");
                    holder.giftButton.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    if (nowtime > endtime) {
                        holder.giftButton.setBackgroundResource(R.drawable.game_comment_submit_button);
                        holder.giftButton.setClickable(false);
                        holder.giftButton.setFocusable(false);
                        holder.giftButton.setText("已过期");
                        holder.giftButton.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        holder.giftButton.setBackgroundResource(R.drawable.button_game_down);
                        holder.giftButton.setTextColor(context.getResources().getColor(R.color.white));
                        holder.giftButton.setClickable(true);
                        holder.giftButton.setFocusable(true);
                        holder.giftButton.setText("领取");
                    }
                }
            }


            // The handler decides by the button's label, so the text 复制 acts as the state flag;
            // changing that string in one place but not the other sends a copy tap down the claim
            // path.
            holder.giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.giftButton.getText().equals("复制")) {
                        // The clip holds the code that UserSession stores for this gift id, under
                        // the label "code", and the toast repeats that code.
                        ClipData clipData = ClipData.newPlainText("code", UserSession.getGiftCode(bean.getId()));
                        clipboardManager.setPrimaryClip(clipData);

                        Toast.makeText(context, "已经复制" + UserSession.getGiftCode(bean.getId()), Toast.LENGTH_SHORT).show();

                    } else {
                        // Casts context to Activity for the loading dialog, then passes the value
                        // 2, the bean and the row position to GiftManager.receiveGift.
                        DialogHelper.showLoading((Activity) context, "领取中，请稍候...", true);
                        GiftManager.receiveGift(context, 2, bean, position);
                    }
                }
            });
        }
    }

    private void initFeatureViews(FeatureViewHolder holder, View view) {
        holder.featureImage = view.findViewById(R.id.game_feature_img);
        holder.featureTitle = view.findViewById(R.id.game_feature_title);
        holder.featureAction = view.findViewById(R.id.game_feature_act);
    }

    private void bindFeature(FeatureViewHolder holder, FeatureBean bean) {
        if (bean != null) {
            holder.featureTitle.setText(bean.getTitle());
            // Feature images use a larger 300 by 300 thumbnail and their own display options.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(bean.getLogofile(), 300, 300), holder.featureImage, ImageLoaderHelper.gameFeatureOptions());
        }
    }

    private void initEventViews(EventViewHolder holder, View view) {
        holder.eventImage = view.findViewById(R.id.event_left_img);
        holder.eventContent = view.findViewById(R.id.item_event_content);
        holder.eventTime = view.findViewById(R.id.item_event_time);
    }

    private void bindEvent(EventViewHolder holder, GameEvent activityInfoBean) {
        if (activityInfoBean != null) {
            holder.eventContent.setText(activityInfoBean.getName());
            // The open time is shown as a relative time only when present; otherwise the time text
            // keeps what the recycled row showed.
            if (StringUtils.isNotEmpty(activityInfoBean.getOpentime())) {
                holder.eventTime.setText(DateUtil.formatTimeAgo(activityInfoBean.getOpentime()));
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(activityInfoBean.getLogofile(), 120, 120), holder.eventImage, ImageLoaderHelper.defaultOptions());
        }
    }

    /**
     * Each holder caches the child views of one layout and is stored as that row's tag.
     */
    private class FeatureViewHolder {
        public ImageView featureImage;
        public TextView featureTitle;
        public TextView featureAction;
    }

    private class GameViewHolder {
        public ImageView gameImage;
        public TextView gameName;
        public TextView gameSize;
        public TextView gameDownloadCount;
        public StarBar gameRatingBar;
        public TextView gameInstruction;
        public ImageView gameHotImage;
        public Button gameDownloadButton;
        public ImageView subscribeImage;
        public RelativeLayout chartsLeftLayout;
        public ImageView chartsLeftImage;
        public TextView chartsLeftText;
        private ProgressBar downloadProgressBar;

    }

    private class EventViewHolder {
        public ImageView eventImage;
        public TextView eventContent;
        public TextView eventTime;
    }

    private class GiftViewHolder {
        private ImageView giftImage;
        private TextView giftName;
        private TextView giftProgressText;
        public TextView giftContent;
        private Button giftButton;
        private ProgressBar giftProgressBar;
    }
}
