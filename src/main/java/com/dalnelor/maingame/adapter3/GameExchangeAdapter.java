/*
 * Shows GameItem rows, each with an icon, a name, hours played, an exchange button and a checkbox,
 * and turns a tap on the button into a playtime exchange request. While binding, a row counts as
 * exchangeable when is_exchanged is "0" and the played-hours value is neither null nor "0"; only
 * such rows get an active button and, in edit mode, a visible checkbox. One shared listener
 * collects ticked rows into the public selectedGames list. A successful request posts a Counts
 * event, sets is_exchanged to "1" on the matching items, leaves edit mode and redraws every row.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.GameItem;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.MeGameRequest;
import com.dalnelor.maingame.utilnet.PayCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GameExchangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private List<GameItem> gameList;
    /**
     * Checked only in bindGame, so a change shows on screen only after the rows are rebound.
     */
    private boolean editable = false;
    /**
     * Created lazily by the first checkbox change, so it stays null until the user ticks or
     * unticks something. Callers must allow for null.
     */
    public List<GameItem> selectedGames = null;

    public GameExchangeAdapter(Context context)
    {
        this.context = context;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * Keeps the caller's list itself, and markExchanged later changes items in it. The caller
     * still has to call a notify method for the new list to be drawn.
     */
    public void setGameList(List<GameItem> gameList)
    {
        this.gameList = gameList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_megame_item, parent, false);
        GameViewHolder holder = new GameViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        GameViewHolder gameHolder = (GameViewHolder)holder;
        GameItem gameItem = gameList.get(position);

        // The listener is set before bindGame on purpose: Android's setOnClickListener makes a
        // view clickable again, so bindGame's later setClickable(false) is what keeps exchanged or
        // zero-hour rows from reacting.
        ExchangeClickListener clickListener = new ExchangeClickListener(context, gameItem);
        gameHolder.exchangeButton.setOnClickListener(clickListener);

        bindGame(gameHolder, gameItem);

        // The tag has to be set before setChecked, because setChecked can fire the shared
        // listener, and that listener finds its item only through the tag.
        gameHolder.checkBox.setTag(gameList.get(position));
        // The tick follows the selection; a reused holder's old listener already reads the new tag.
        gameHolder.checkBox.setChecked(selectedGames != null && selectedGames.contains(gameItem));
        gameHolder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    /**
     * One instance serves every row and reads the row's GameItem from the checkbox tag. Checking
     * adds the item, skipping items already present; unchecking removes it. Matching goes through
     * List.contains and remove, so it relies on GameItem's equals.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            AppLog.logInfo("", "onCheckedChanged, b=" + isChecked);
            GameItem game = (GameItem)(buttonView.getTag());
            if (selectedGames == null)
                selectedGames = new ArrayList<>();
            if (isChecked)
            {
                if (!selectedGames.contains(game))
                    selectedGames.add(game);
            }
            else
            {
                selectedGames.remove(game);
            }
        }
    };

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView can be attached before setGameList is
        // called.
        return gameList == null ? 0 : gameList.size();
    }

    /**
     * Example: hours "3" with is_exchanged "0" gives a white, clickable button and, in edit mode,
     * a visible checkbox. Hours "3" with is_exchanged "1" gives the disabled already-exchanged
     * label, and hours null or "0" gives the disabled no-hours label.
     */
    public void bindGame(GameViewHolder viewHolder, GameItem game)
    {
        if (game != null)
        {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(game.getIcon(), viewHolder.iconView, ImageLoaderHelper.defaultOptions());
            viewHolder.nameText.setText(game.getName());
            if (StringUtils.isNotEmpty(game.getLastweek_playtime_hour()))
            {
                viewHolder.playTimeText.setText("累计时长：" + game.getLastweek_playtime_hour() + "小时");
            }
            else
            {
                viewHolder.playTimeText.setText("累计时长：0小时");
            }

            // Both parts of the test are needed: is_exchanged must be non-empty and equal "0", and
            // the hours must be non-null and not "0". Any other mix takes the disabled branch.
            if (StringUtils.isNotEmpty(game.getIs_exchanged()) && game.getLastweek_playtime_hour() != null && !game.getLastweek_playtime_hour().equals("0") && game.getIs_exchanged().equals("0"))
            {// 未兑换
                viewHolder.exchangeButton.setBackgroundResource(R.drawable.button_game_down);
                viewHolder.exchangeButton.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.exchangeButton.setClickable(true);
                viewHolder.exchangeButton.setFocusable(true);
                viewHolder.exchangeButton.setText("兑换时长");
            }
            else // 已兑换 或者 没有时长可以兑换
            {
                // A null value and a value of "0" both get the same no-hours label. Only a
                // non-zero value that reaches this branch, which means it is already exchanged,
                // gets the other text.
                if (game.getLastweek_playtime_hour() == null)
                {
                    viewHolder.exchangeButton.setText("无兑换时长");
                }
                else
                {
                    if ("0".equals(game.getLastweek_playtime_hour()))
                        viewHolder.exchangeButton.setText("无兑换时长");
                    else
                        viewHolder.exchangeButton.setText("已经兑换");
                }

                viewHolder.exchangeButton.setBackgroundResource(R.drawable.button_game_pause);
                viewHolder.exchangeButton.setTextColor(context.getResources().getColor(R.color.home_column));
                viewHolder.exchangeButton.setClickable(false);
                viewHolder.exchangeButton.setFocusable(false);
            }
        }

        // This repeats the exchangeable test from above, so only rows whose button is active can
        // be ticked. Outside edit mode every checkbox is hidden.
        if (editable)
        {
            if (StringUtils.isNotEmpty(game.getIs_exchanged()) && game.getLastweek_playtime_hour() != null && !game.getLastweek_playtime_hour().equals("0") && game.getIs_exchanged().equals("0"))
            {// 未兑换
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            else // 已兑换 或者 没有时长可以兑换
            {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    class GameViewHolder extends RecyclerView.ViewHolder
    {
        public Button exchangeButton;
        public TextView playTimeText;
        public TextView nameText;
        public ImageView iconView;
        public CheckBox checkBox;

        public GameViewHolder(View view)
        {
            super(view);
            exchangeButton = view.findViewById(R.id.game_duihuan);
            playTimeText = view.findViewById(R.id.game_time_coun);
            nameText = view.findViewById(R.id.game_name);
            iconView = view.findViewById(R.id.game_img);
            checkBox = view.findViewById(R.id.itemCheckBox);
        }
    }

    public class ExchangeClickListener implements View.OnClickListener
    {
        private Context context;
        private GameItem game;

        public ExchangeClickListener(Context context, GameItem game)
        {
            this.context = context;
            this.game = game;
        }

        @Override
        public void onClick(View v)
        {
            // The listener is only ever attached to the exchange button, whose id is game_duihuan,
            // so the first case is the one that runs.
            switch (v.getId())
            {
                case R.id.game_duihuan:
                    // Passes null for both views, so on success resetExchangeButton changes
                    // nothing. The row is updated only through markExchanged and the redraw.
                    exchangeTime(GameExchangeAdapter.this.context, game.getApp_id(), null, null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows a blocking loading dialog until either callback runs. Both callbacks close it before
     * they do anything else, and then show the server's message when there is a response.
     */
    public void exchangeTime(final Context context, final String gameid, final TextView playTimeView, final TextView exchangeButton)
    {
        DialogHelper.showLoading(context, "时长兑换中", false);

        MeGameRequest.requestPlaytimeExchange(context, gameid, new PayCallback()
        {
            @Override
            public void onSuccess(ApiResponse response)
            {
                DialogHelper.dismissLoading();
                if (response != null)
                {
                    AppLog.logInfo("时长兑换积分", response.message);
                    // Only code 1 changes any state. Other codes still show the server's message
                    // as a toast.
                    if (response.code == 1)// success
                    {
                        EventBus.getDefault().post(new Counts(4));

                        resetExchangeButton(playTimeView, exchangeButton);
                        markExchanged(gameid);
                    }
                    ToastUtil.getInstance().show(context, response.message, null);
                }
            }

            @Override
            public void onFailure(ApiResponse response)
            {
                DialogHelper.dismissLoading();
                if (response != null)
                {
                    ToastUtil.getInstance().show(context, response.message, null);
                }
            }
        });
    }

    /**
     * Each view is optional; a null view is skipped, so the exchange flow that passes nulls leaves
     * this a no-op.
     */
    public void resetExchangeButton(TextView playTimeView, TextView exchangeButton)
    {
        if (playTimeView != null)
        {
            playTimeView.setVisibility(View.GONE);
        }
        if (exchangeButton != null)
        {
            exchangeButton.setText("选择");
        }
    }

    /**
     * Sets is_exchanged to "1" on the first item matching each id, then turns off edit mode and
     * rebinds all rows. After that the buttons show as disabled and the checkboxes are hidden.
     * Example: "12,34" splits into ["12", "34"] and updates up to two items.
     */
    public void markExchanged(String gameid)
    {
        // A null list or an empty id skips the whole method, including leaving edit mode.
        if (gameList != null && StringUtils.isNotEmpty(gameid))
        {
            // gameid may hold several comma-separated app ids
            String[] ids = gameid.split(",");
            for (int i = 0; i < ids.length; i++)
            {
                for (int j = 0; j < gameList.size(); j++)
                {
                    String id = ids[i];
                    GameItem game = gameList.get(j);

                    if (id.equals(game.getApp_id()))
                    {
                        game.setIs_exchanged("1");
                        gameList.set(j, game);

                        break;
                    }
                }
            }

            editable = false;
            notifyDataSetChanged();
        }
    }
}
