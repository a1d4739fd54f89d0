/*
 * Shows gift packs in a RecyclerView, each row with its name, HTML content, a remaining-stock bar
 * and a claim button. bindGift sets the button to one of four states, checked in this order:
 * already owned (via UserSession), out of stock, expired, or claimable. One GiftItemClickListener
 * per row handles both the button, which starts a claim through GiftManager, and the whole row,
 * which opens the gift detail screen.
 */
package com.dalnelor.maingame.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class GiftGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<GiftBean> gifts;
	private Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createGiftViewHolder(parent, viewType);
	}

	public void setGifts(List<GiftBean> gifts) {
		this.gifts = gifts;
	}

	public GiftGridAdapter(Context context, List<GiftBean> gifts) {
		super();
		this.gifts = gifts;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return gifts == null ? 0 : gifts.size();
	}

	public GiftItemViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_gift_game_detial_item, parent, false);
		GiftItemViewHolder gvh = new GiftItemViewHolder(v);
		return gvh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GiftItemViewHolder vh = (GiftItemViewHolder) holder;
		GiftBean bean = gifts.get(position);
		// One listener serves both views. onClick tells them apart by view id.
		GiftItemClickListener listener = new GiftItemClickListener(context, bean, position);
		vh.actionButton.setOnClickListener(listener);
		vh.itemLayout.setOnClickListener(listener);
		bindGift(vh, bean);
	}

	/**
	 * Parses endtime, total and quantity as numbers, so non-numeric values from the bean throw
	 * here.
	 */
	public void bindGift(GiftItemViewHolder vh, GiftBean gift) {

		if (gift != null) {
			vh.name.setText(gift.getName());
            vh.content.setText(Html.fromHtml( gift.getContent()));
			long nowTime = 0;
			long endTime = 0;
			// Both times stay 0 when endtime is empty, which makes the later nowTime > endTime
			// test false, so a gift with no end time never shows as expired. Only the first 10
			// characters of endtime are parsed, as seconds to compare with the current time in
			// seconds.
			if (StringUtils.isNotEmpty(gift.getEndtime())) {
				nowTime = Long.parseLong(DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss"));
				endTime = Long.parseLong((gift.getEndtime().substring(0, 10)));
			}
			boolean over = false;
			// When total or quantity is empty, the progress views keep their previous values and
			// the gift is not treated as out of stock.
			if (StringUtils.isNotEmpty(gift.getTotal()) && StringUtils.isNotEmpty(gift.getQuantity())) {
				float totalf = Integer.parseInt(gift.getTotal());
				float qua = Integer.parseInt(gift.getQuantity());
				float persent = (totalf - qua);
				if (totalf > 0) {
					// quaper is the percent of total that is still left. For example, total 100
					// and quantity 25 give 100 - 25 = 75, shown as "75%" with a bar of max 100 at
					// progress 75.
					float quaper = 100 - qua / totalf * 100;
					// When quantity reaches or exceeds total (e.g. 100 of 100), the bar shows 0%
					// and the gift is marked out of stock. A total of 0 or less is handled the
					// same way below.
					if (quaper <= 0) {
						vh.progressText.setText(0 + "%");
						vh.progressBar.setProgress(0);
						over = true;
					} else {
						vh.progressText.setText((int) quaper + "%");
						vh.progressBar.setMax((int) totalf);
						vh.progressBar.setProgress((int) persent);
					}
				} else {
					vh.progressText.setText(0 + "%");
					vh.progressBar.setProgress(0);
					over = true;
				}
			}
			// Ownership is checked first, so an owned gift shows as claimed even if it is also out
			// of stock or expired.
			if (UserSession.hasGift(gift.getId())) {
				vh.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
				vh.actionButton.setClickable(false);
				vh.actionButton.setFocusable(false);
				vh.actionButton.setText("已领取");
				vh.actionButton.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				if (over) {
					vh.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
					vh.actionButton.setClickable(false);
					vh.actionButton.setFocusable(false);
					vh.actionButton.setText("已领完");
					vh.actionButton.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					// Reached only for gifts that are not owned and not out of stock. A current
					// time past the end time disables the button.
					if (nowTime > endTime) {
						vh.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
						vh.actionButton.setClickable(false);
						vh.actionButton.setFocusable(false);
						vh.actionButton.setText("已过期");
						vh.actionButton.setTextColor(context.getResources().getColor(R.color.white));
					} else {
						vh.actionButton.setBackgroundResource(R.drawable.button_game_down);
						vh.actionButton.setTextColor(context.getResources().getColor(R.color.white));
						vh.actionButton.setClickable(true);
						vh.actionButton.setFocusable(true);
						vh.actionButton.setText("领取");
					}
				}
			}
		}

	}

	/**
	 * Holds the row views looked up once when the holder is created.
	 */
	class GiftItemViewHolder extends RecyclerView.ViewHolder {

		public TextView name;
		public TextView progressText;
		public Button actionButton;
		public TextView content;
		public LinearLayout itemLayout;
		public ProgressBar progressBar;

		public GiftItemViewHolder(View v) {

			super(v);
			name = v.findViewById(R.id.item_gift_name);
			progressText = v.findViewById(R.id.item_gift_progress_size);
			content = v.findViewById(R.id.item_gift_content);
			progressBar = v.findViewById(R.id.item_gift_progressbar);
			actionButton = v.findViewById(R.id.item_gift_button);
			itemLayout = v.findViewById(R.id.gift_item_layout);

		}

	}

	class GiftItemClickListener implements View.OnClickListener {

		private Context context;
		private GiftBean gift;
		private int position;

		public GiftItemClickListener(Context context, GiftBean gift, int position) {
			super();
			this.context = context;
			this.gift = gift;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Shows a cancellable loading dialog, then starts the claim with the gift and its row
			// position. The context must be an Activity for the cast to succeed.
			case R.id.item_gift_button: {
				if (gift != null) {
					// GiftManager receives 3 as its first numeric argument from this adapter,
					// while the list adapter passes 2.
					DialogHelper.showLoading((Activity) context, "领取中，请稍候...", true);
					GiftManager.receiveGift(context, 3, gift, position);
				}
			}
			break;
			case R.id.gift_item_layout: {
				Intent it = new Intent(context, GameGiftDetialActivity.class);
				// The bean is read from the list at click time using the bind-time position. The
				// position is passed along as "index".
				it.putExtra("giftbean", GiftGridAdapter.this.gifts.get(position));
				it.putExtra("index", position);
				context.startActivity(it);
			}
			break;
			}
		}

	}

}
