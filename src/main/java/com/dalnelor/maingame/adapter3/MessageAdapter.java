/*
 * Lists Notification messages with a title, a body, an unread marker, a formatted time and an
 * icon, and opens a matching detail screen when a row is tapped. Each message may carry one of
 * several attached beans. Binding picks the icon from the first non-null bean in the order
 * feature, gift, event, game, while a tap checks them in the order gift, feature, event, game,
 * duobao. A tap on an unread message also sends a read request to the server, and on success posts
 * an IntValue with the row position on EventBus. The adapter never changes a message's read flag
 * itself.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoDetialActivity;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.activity.me.MessageDetialActivity;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.GameEvent;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.IntValue;
import com.dalnelor.maingame.bean.Notification;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private List<Notification> messages;

    public MessageAdapter(Context context)
    {
        this.context = context;
    }

    public void setMessages(List<Notification> messages)
    {
        // Keeps the caller's list without copying it. Positions captured by click listeners index
        // into whatever list is set when the tap happens.
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_message_item, parent, false);
        MessageViewHolder holder = new MessageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MessageViewHolder messageHolder = (MessageViewHolder)holder;
        Notification message = messages.get(position);
        bindMessage(message, messageHolder);

        // A new listener is created on each bind so that it holds the position current at that
        // bind.
        messageHolder.itemLayout.setOnClickListener(new MessageClickListener(context, position));
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    /**
     * If the title is empty, the title line falls back to the content. If the content is empty,
     * the body line shows a fixed placeholder, so a message with neither shows an empty title over
     * the placeholder.
     */
    public void bindMessage(Notification message, MessageViewHolder viewHolder)
    {
        if (message != null)
        {
            if (StringUtils.isNotEmpty(message.getTitle()))
            {
                viewHolder.titleText.setText(message.getTitle());
            }
            else
            {
                viewHolder.titleText.setText(message.getContent());
            }
            if (StringUtils.isNotEmpty(message.getContent()))
            {
                viewHolder.contentText.setText(message.getContent());
            }
            else
            {
                viewHolder.contentText.setText("消息");
            }

            // The unread marker shows only when the flag is exactly "N". Any other value, null or
            // an empty string hides it.
            if (StringUtils.isNotEmpty(message.getReaded()))
            {
                if (message.getReaded().equals("N"))
                {
                    viewHolder.unreadText.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.unreadText.setVisibility(View.GONE);
                }
            }
            else
            {
                viewHolder.unreadText.setVisibility(View.GONE);
            }

            viewHolder.timeText.setText(DateUtil.formatSecondsAsDate(message.getAddtime()));

            // Each branch builds the image URL as BASE_URL plus a 120 by 120 thumbnail path made
            // from the bean's logofile. The first non-null bean wins, so a message with both a
            // feature and a gift shows the feature's logo.
            if (message.getFeatureBean() != null)
            {
                FeatureBean feature = message.getFeatureBean();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(feature.getLogofile(), 120, 120), viewHolder.iconView, ImageLoaderHelper.defaultOptions());
            }
            else if (message.getGameGiftBean() != null)
            {
                GiftBean gift = message.getGameGiftBean();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(gift.getLogofile(), 120, 120), viewHolder.iconView, ImageLoaderHelper.defaultOptions());
            }
            else if (message.getGameEvent() != null)
            {
                GameEvent event = message.getGameEvent();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(event.getLogofile(), 120, 120), viewHolder.iconView, ImageLoaderHelper.defaultOptions());
            }
            else if (message.getGameBean() != null)
            {
                GameBean game = message.getGameBean();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(game.getLogofile(), 120, 120), viewHolder.iconView, ImageLoaderHelper.defaultOptions());
            }
            else
            {
                // Used for messages with no bean and also for messages whose only bean is the
                // duobao one, which has no icon branch here.
                viewHolder.iconView.setImageDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.message_left));
            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView iconView;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public TextView unreadText;
        public LinearLayout itemLayout;

        public MessageViewHolder(View view)
        {
            super(view);
            iconView = view.findViewById(R.id.subscribe_game_img);
            titleText = view.findViewById(R.id.subscribe_game_name);
            contentText = view.findViewById(R.id.subscribe_game_content);
            timeText = view.findViewById(R.id.subscribe_game_time);
            unreadText = view.findViewById(R.id.subscribe_msg_num);
            itemLayout = view.findViewById(R.id.messageitem);
        }
    }

    class MessageClickListener implements View.OnClickListener
    {
        private int position;
        private Context context;

        public MessageClickListener(Context context, int position)
        {
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // The list is read again at tap time, using the position stored at bind time. The
            // message shown is the one now at that index in the current list.
            if (messages != null)
            {
                Notification message = messages.get(position);
                if (message != null)
                {
                    // The read request is sent before the screen opens and does not hold it up.
                    // The detail screen starts whether or not the request succeeds.
                    if ("N".equals(message.getReaded()))// 未读
                    {
                        markAsRead(context, message.getId(), position);
                    }

                    // The order here differs from the icon order: a message with both a feature
                    // and a gift shows the feature logo but opens the gift detail screen.
                    if (message.getGameGiftBean() != null)
                    {
                        Intent intent = new Intent(context, GameGiftDetialActivity.class);
                        intent.putExtra("giftid", message.getGameGiftBean().getId());
                        context.startActivity(intent);
                    }
                    else if (message.getFeatureBean() != null)
                    {
                        Intent intent = new Intent(context, GameInfoDetialActivity.class);
                        intent.putExtra("link", message.getFeatureBean().getApplink());
                        context.startActivity(intent);
                    }
                    else if (message.getGameEvent() != null)
                    {
                        // Event messages reuse the generic message detail screen, with the event's
                        // name and id and a content line built from its formatted open time.
                        Intent intent = new Intent(context, MessageDetialActivity.class);
                        intent.putExtra("messagetitle", message.getGameEvent().getName());
                        intent.putExtra("messageID", message.getGameEvent().getId());
                        intent.putExtra("messageContent", "开服时间：" + DateUtil.formatSecondsAsDate(message.getGameEvent().getOpentime()));
                        context.startActivity(intent);
                    }
                    else if (message.getGameBean() != null)
                    {
                        Intent intent = new Intent(context, GameDetialActivity.class);
                        intent.putExtra("gameID", message.getGameBean().getId());
                        context.startActivity(intent);
                    }
                    else if (message.getDuobaoBean() != null)
                    {
                        Intent intent = new Intent(context, MallDuoBaoDetialActivity.class);
                        intent.putExtra("link", message.getDuobaoBean().getMsg_url());
                        context.startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(context, MessageDetialActivity.class);
                        intent.putExtra("messagetitle", message.getTitle());
                        intent.putExtra("messageID", message.getId());
                        intent.putExtra("messageContent", message.getContent());
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Posts the ids as the "ids" form field. Only a success posts IntValue(position), leaving the
     * row update to whoever handles that event. The failure handler does nothing.
     */
    public void markAsRead(Context context, String ids, final int position)
    {
        Map params = new HashMap<>();
        params.put("ids", ids);
        ApiClient.getInstance().post(context, ApiUrls.MEMBER_READ_TIDINGS_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                AppLog.logInfo("系统消息已读", new String(responseBody));
                EventBus.getDefault().post(new IntValue(position));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {

            }
        });
    }
}
