/*
 * Shows JifenRecord history rows. Each record's create_time is split into a date line and an
 * hour:minute line, the amount is signed by its in_out flag, and the record type picks an icon.
 * setRecords stores the list without notifying. A null list shows no rows, and a null entry binds
 * nothing.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.JifenRecord;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class PointsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<JifenRecord> records;

	public PointsDetailAdapter(Context context) {
		this.context = context;
	}

	public void setRecords(List<JifenRecord> records) {
		this.records = records;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflaterView = LayoutInflater.from(context).inflate(R.layout.layout_jifen_detial_item, parent, false);
		PointsDetailViewHolder holder = new PointsDetailViewHolder(inflaterView);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PointsDetailViewHolder holder = (PointsDetailViewHolder) viewHolder;
		JifenRecord record = records.get(position);
		if (record != null) {
			String time = record.getCreate_time();
			// The same create_time is formatted twice, as yyyy-MM-dd and as HH:mm. An empty time
			// leaves both texts as they were.
			if (StringUtils.hasText(time)) {
				String date = DateUtil.formatTimestamp(time, "yyyy-MM-dd");
				String hourTime = DateUtil.formatTimestamp(time, "HH:mm");
				holder.dateText.setText(date);
				holder.timeText.setText(hourTime);
			}
			// Only an in_out of exactly "1" is shown as a gain. An empty, null or any other value
			// gets a minus sign; for example, amount 20 with in_out "0" shows "-20".
			if (StringUtils.hasText(record.getIn_out()) && record.getIn_out().equals("1")) {
				holder.pointsText.setText("+" + record.getAmount());
			} else {
				holder.pointsText.setText("-" + record.getAmount());
			}
			holder.nameText.setText(record.getCname());
			// Several types share one icon: buycoupon, buygiftbag and game all show the exchange
			// icon. A type that matches no branch sets no icon. getType must not be null, since
			// equals is called on it.
			if (record.getType().equals("buycoupon") || record.getType().equals("buygiftbag")
					|| record.getType().equals("game")) {
				holder.typeIcon.setImageResource(R.mipmap.me_jifen_duihuan);
			} else if (record.getType().equals("rechargeptb")) {
				holder.typeIcon.setImageResource(R.mipmap.me_ptb_r);
			} else if (record.getType().equals("checkin")) {
				holder.typeIcon.setImageResource(R.mipmap.me_jifen_sign1);
			} else if (record.getType().equals("share") || record.getType().equals("playtime")) {
				holder.typeIcon.setImageResource(R.mipmap.me_jifen_fenxianggame);
			} else if (record.getType().equals("invitefriend")) {
				holder.typeIcon.setImageResource(R.mipmap.me_jifen_fenxiang);
			} else if (record.getType().equals("buylottery") || record.getType().equals("winlottery")) {
				holder.typeIcon.setImageResource(R.mipmap.me_jifen_choujiang);
			} else if (record.getType().equals("sharegame")) {
				holder.typeIcon.setImageResource(R.mipmap.me_new_game);
			}
		}
	}

	/**
	 * Holds the five views of a points row, looked up once per inflated view.
	 */
	class PointsDetailViewHolder extends RecyclerView.ViewHolder {
		public TextView dateText;

		public TextView timeText;

		public TextView nameText;

		public TextView pointsText;

		public ImageView typeIcon;

		public PointsDetailViewHolder(View view) {
			super(view);

			dateText = view.findViewById(R.id.date);
			timeText = view.findViewById(R.id.time);
			nameText = view.findViewById(R.id.name);
			pointsText = view.findViewById(R.id.ptb);
			typeIcon = view.findViewById(R.id.type);
		}
	}
}
