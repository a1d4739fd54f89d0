/*
 * Shows gift packs in a ListView-style BaseAdapter, using the same row layout and the same
 * button-state rules as the grid adapter. getView reuses a tagged holder and stores it in the
 * viewHolder field. It then calls bindGift, which writes into that field, so the two calls must
 * stay in this order. The claim button starts a claim through GiftManager, and rows have no click
 * action of their own.
 */
package com.dalnelor.maingame.adapter2;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {

	private List<GiftBean> gifts;
	private Context context;
	/**
	 * Shared across all rows. It always points at the holder of the row currently being built in
	 * getView, and bindGift relies on that.
	 */
	private GiftViewHolder viewHolder;

	public GiftListAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setGifts(List<GiftBean> gifts) {
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return gifts == null ? 0 : (gifts.size() > 0 ? gifts.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position, so rows are not identified
		// through them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated with a null parent, so the row's root layout params are not resolved
			// against the ListView. The holder is stored as the view's tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_gift_game_detial_item, null);
			viewHolder = new GiftViewHolder();
			viewHolder.name = convertView.findViewById(R.id.item_gift_name);
			viewHolder.progressText = convertView.findViewById(R.id.item_gift_progress_size);
			viewHolder.content = convertView.findViewById(R.id.item_gift_content);
			viewHolder.progressBar = convertView.findViewById(R.id.item_gift_progressbar);
			viewHolder.actionButton = convertView.findViewById(R.id.item_gift_button);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GiftViewHolder) convertView.getTag();
		}
		// The listener is replaced on every getView call, so a reused row always claims the gift
		// at its current position.
		GiftBean gift = gifts.get(position);
		GiftClickListener listener = new GiftClickListener(context, gift, position);
		viewHolder.actionButton.setOnClickListener(listener);
		bindGift(gift);
		return convertView;

	}

	/**
	 * Writes to whatever holder getView last placed in the viewHolder field, so it is only
	 * meaningful right after that assignment.
	 */
	public void bindGift(GiftBean gift) {

		if (gift != null) {
			viewHolder.name.setText(gift.getName());
			viewHolder.content.setText(Html.fromHtml(gift.getContent()));
			long nowTime = 0;
			long endTime = 0;
			// An empty endtime leaves both times 0, so the gift never shows as expired. Otherwise
			// the first 10 characters are parsed as seconds.
			if (StringUtils.isNotEmpty(gift.getEndtime())) {
				nowTime = Long.parseLong(DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss"));
				endTime = Long.parseLong((gift.getEndtime().substring(0, 10)));
			}
			boolean over = false;
			if (StringUtils.isNotEmpty(gift.getTotal()) && StringUtils.isNotEmpty(gift.getQuantity())) {
				float totalf = Integer.parseInt(gift.getTotal());
				float qua = Integer.parseInt(gift.getQuantity());
				float persent = (totalf - qua);
				if (totalf > 0) {
					// For example, total 50 and quantity 10 give 100 - 20 = 80, shown as "80%"
					// with a bar of max 50 at progress 40. A quantity of 50 or more gives 0% and
					// marks the gift out of stock.
					float quaper = 100 - qua / totalf * 100;
					if (quaper <= 0) {
						viewHolder.progressText.setText(0 + "%");
						viewHolder.progressBar.setProgress(0);
						over = true;
					} else {
						viewHolder.progressText.setText((int) quaper + "%");
						viewHolder.progressBar.setMax((int) totalf);
						viewHolder.progressBar.setProgress((int) persent);
					}
				} else {
					viewHolder.progressText.setText(0 + "%");
					viewHolder.progressBar.setProgress(0);
					over = true;
				}
			}
			// Button state is chosen in priority order: owned, then out of stock, then expired,
			// then claimable.
			if (UserSession.hasGift(gift.getId())) {
				viewHolder.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
				viewHolder.actionButton.setClickable(false);
				viewHolder.actionButton.setFocusable(false);
				viewHolder.actionButton.setText("已领取");
				viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				if (over) {
					viewHolder.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
					viewHolder.actionButton.setClickable(false);
					viewHolder.actionButton.setFocusable(false);
					viewHolder.actionButton.setText("已领完");
					viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					if (nowTime > endTime) {
						viewHolder.actionButton.setBackgroundResource(R.drawable.game_comment_submit_button);
						viewHolder.actionButton.setClickable(false);
						viewHolder.actionButton.setFocusable(false);
						viewHolder.actionButton.setText("已过期");
						viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
					} else {
						viewHolder.actionButton.setBackgroundResource(R.drawable.button_game_down);
						viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
						viewHolder.actionButton.setClickable(true);
						viewHolder.actionButton.setFocusable(true);
						viewHolder.actionButton.setText("领取");
					}
				}
			}
		}

	}

	/**
	 * Only content is public. The other fields are private, yet the outer class can still reach
	 * them because this is a nested class.
	 */
	private class GiftViewHolder {
		private TextView name;
		public TextView content;
		private TextView progressText;
		private Button actionButton;
		private ProgressBar progressBar;
	}

	class GiftClickListener implements View.OnClickListener {

		private Context context;
		private GiftBean gift;
		private int position;

		public GiftClickListener(Context context, GiftBean gift, int position) {
			super();
			this.context = context;
			this.gift = gift;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_gift_button: {
				if (gift != null) {
					DialogHelper.showLoading((Activity) context, "领取中，请稍候...", true);
					// This adapter passes 2 as GiftManager's first numeric argument. The loading
					// dialog requires the context to be an Activity.
					GiftManager.receiveGift(context, 2, gift, position);
				}
			}
			break;
			}
		}

	}

}
