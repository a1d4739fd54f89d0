/*
 * Lists subscribed games, each showing a name, the latest notice text, an unread count badge, the
 * notice time and a thumbnail logo. A tap on a row records its position in the public
 * selectedPosition field and opens the subscription detail screen with the game's id and name.
 * Rows whose GameBean is null are not bound and get no new click listener.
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
import com.dalnelor.maingame.activity.me.MeSubscribeDetialActivity;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private List<GameBean> subscribes;
    /**
     * Starts at -1, meaning no row has been tapped yet, and afterwards holds the position of the
     * last tapped row.
     */
    public int selectedPosition = -1;

    public SubscribeAdapter(Context context)
    {
        this.context = context;
    }

    public void setSubscribes(List<GameBean> subscribes)
    {
        // Keeps the caller's list itself; the click listener reads it again at tap time.
        this.subscribes = subscribes;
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
        return subscribes == null ? 0 : subscribes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_me_subscribe_gameitem, parent, false);
        SubscribeViewHolder holder = new SubscribeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SubscribeViewHolder subscribeHolder = (SubscribeViewHolder)holder;
        GameBean subscribe = subscribes.get(position);
        // For a null item the holder keeps whatever views and listener it had from an earlier
        // bind.
        if (subscribe != null)
        {
            bindSubscribe(subscribeHolder, subscribe);

            SubscribeClickListener clickListener = new SubscribeClickListener(context, position);
            subscribeHolder.itemLayout.setOnClickListener(clickListener);
        }
    }

    public void bindSubscribe(SubscribeViewHolder subscribeHolder, GameBean game)
    {
        if (game != null)
        {
            subscribeHolder.titleText.setText(game.getName());
            // An empty latest notice is replaced with a fixed placeholder text.
            if (StringUtils.isNotEmpty(game.getLastnoticecontent()))
            {
                subscribeHolder.contentText.setText(game.getLastnoticecontent());
            }
            else
            {
                subscribeHolder.contentText.setText("暂无最新消息");
            }
            // The badge shows the count text as it is when it is non-empty and not "0". For
            // example "5" shows a badge with 5, while "0", null or an empty string hides it.
            if (StringUtils.isNotEmpty(game.getUnreadcount()))
            {
                if (!game.getUnreadcount().equals("0"))
                {
                    subscribeHolder.unreadText.setVisibility(View.VISIBLE);
                    subscribeHolder.unreadText.setText(game.getUnreadcount());
                }
                else
                {
                    subscribeHolder.unreadText.setVisibility(View.GONE);
                }
            }
            else
            {
                subscribeHolder.unreadText.setVisibility(View.GONE);
            }
            subscribeHolder.timeText.setText(DateUtil.formatSecondsAsDate(game.getLastnoticetime()));
            // The image URL is BASE_URL plus a 120 by 120 thumbnail path built from the game's
            // logofile.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + ImageLoaderHelper.buildThumbnailUrl(game.getLogofile(), 120, 120), subscribeHolder.iconView, ImageLoaderHelper.defaultOptions());
        }
    }

    class SubscribeViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView iconView;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public TextView unreadText;
        public LinearLayout itemLayout;

        public SubscribeViewHolder(View view)
        {
            super(view);
            iconView = view.findViewById(R.id.subscribe_game_img);
            titleText = view.findViewById(R.id.subscribe_game_name);
            contentText = view.findViewById(R.id.subscribe_game_content);
            timeText = view.findViewById(R.id.subscribe_game_time);
            unreadText = view.findViewById(R.id.subscribe_msg_num);
            itemLayout = view.findViewById(R.id.subscribe_item);
        }
    }

    class SubscribeClickListener implements View.OnClickListener
    {
        private Context context;
        private int position;

        public SubscribeClickListener(Context context, int position)
        {
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // The listener is attached only to itemLayout, whose id is subscribe_item, so the
            // first case is the one that runs.
            switch (v.getId())
            {
                case R.id.subscribe_item:
                    // Saved before the screen starts, so the field already holds this row when the
                    // detail activity is launched.
                    SubscribeAdapter.this.selectedPosition = this.position;
                    Intent intent = new Intent(context, MeSubscribeDetialActivity.class);
                    intent.putExtra("gameID", subscribes.get(position).getId());
                    intent.putExtra("gameName", subscribes.get(position).getName());
                    context.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }
}
