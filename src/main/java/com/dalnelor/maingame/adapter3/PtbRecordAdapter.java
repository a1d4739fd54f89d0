/*
 * Binds PtbRecord entries into rows of layout_fragment_assets_item, showing the date, the remark,
 * ptb_cnt with a plus sign, and the money value. The adapter-wide visible flag shows or hides the
 * recharge_relative section of every row. A null list shows no rows.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.PtbRecord;
import com.dalnelor.maingame.util.DateUtil;

import java.util.List;

public class PtbRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<PtbRecord> records;
	private boolean visible;

	/**
	 * The list can be supplied only here; replacing it means building a new adapter.
	 */
	public PtbRecordAdapter(Context context, List<PtbRecord> records) {
		this.context = context;
		this.records = records;
		visible = true;
	}

	/**
	 * Takes effect on the next bind, so the caller refreshes the adapter after calling it.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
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
		View inflaterView = LayoutInflater.from(context).inflate(R.layout.layout_fragment_assets_item, parent, false);
		PtbRecordViewHolder holder = new PtbRecordViewHolder(inflaterView);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PtbRecordViewHolder holder = (PtbRecordViewHolder) viewHolder;
		PtbRecord record = records.get(position);
		if (record != null) {
			// create_time is formatted to its yyyy-MM-dd part only, so the hour is not shown.
			holder.dateText.setText(DateUtil.formatTimestamp(record.getCreate_time(), "yyyy-MM-dd"));
			holder.typeText.setText(record.getRemark());
			// Every record is drawn with a "+" prefix before its count.
			holder.ptbText.setText("+" + record.getPtb_cnt());
			holder.rechargeText.setText(record.getMoney());
			// Both branches set visibility so a recycled holder does not keep the previous row's
			// state.
			if (!visible) {
				holder.rechargeLayout.setVisibility(View.GONE);
			} else {
				holder.rechargeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	class PtbRecordViewHolder extends RecyclerView.ViewHolder {
		public TextView dateText;

		public TextView typeText;

		public TextView rechargeText;

		public TextView ptbText;
		public RelativeLayout rechargeLayout;

		/**
		 * Looks up the recharge section and the four text views once per inflated row.
		 */
		public PtbRecordViewHolder(View view) {
			super(view);
			rechargeLayout = view.findViewById(R.id.recharge_relative);
			dateText = view.findViewById(R.id.date);
			typeText = view.findViewById(R.id.type);
			rechargeText = view.findViewById(R.id.recharge);
			ptbText = view.findViewById(R.id.ptb);
		}
	}
}
