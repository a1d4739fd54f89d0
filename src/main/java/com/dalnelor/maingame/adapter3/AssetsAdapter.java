/*
 * Shows a fixed list of ten identical rows from layout_fragment_assets_item. The only per-row work
 * is showing or hiding the recharge_relative section, following the adapter-wide visible flag.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dalnelor.maingame.R;

public class AssetsAdapter extends BaseAdapter {
	private Context context;
	private boolean visible;
	public AssetsAdapter(Context context){
		this.context=context;
		visible=true;
	}
	/**
	 * Only stores the flag. Rows pick it up the next time getView runs, so already shown rows
	 * change only after the caller refreshes the list.
	 */
	public void setVisible(boolean visible){
		this.visible=visible;
	}
	@Override
	public int getCount() {
		// The count is fixed at ten and no item data backs the rows, so getItem returns null and
		// every id is 0.
		return 10;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssetsViewHolder holder;
		// A new row is inflated and its recharge section looked up once, then cached in the view's
		// tag so recycled views skip findViewById.
		if(convertView==null){
			holder=new AssetsViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_fragment_assets_item, null);
			holder.rechargeLayout=convertView.findViewById(R.id.recharge_relative);
			convertView.setTag(holder);
		}else{
			holder=(AssetsViewHolder)convertView.getTag();
		}
		// Both branches set visibility explicitly because a recycled view may still carry the
		// other state.
		if(!visible){
			holder.rechargeLayout.setVisibility(View.GONE);
		}else{
			holder.rechargeLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private class AssetsViewHolder{
		public RelativeLayout rechargeLayout;
	}

}
