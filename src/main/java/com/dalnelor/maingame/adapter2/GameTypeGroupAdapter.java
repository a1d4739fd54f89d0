/*
 * Shows every game category inside a single list row that holds a grid. getCount is 1 whenever a
 * category list has been set, even an empty one, so the outer list has one row. getView inflates
 * that row once with a GameTypeItemAdapter for the grid and afterwards hands the grid the current
 * list. Tapping a grid cell opens GameTypeListActivity with a title and a tags string built from
 * that category.
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.home.GameTypeListActivity;
import com.dalnelor.maingame.bean.Category;
import com.dalnelor.maingame.toolviews.GridviewByListview;
import com.dalnelor.maingame.util.AppLog;

import java.util.List;

public class GameTypeGroupAdapter extends BaseAdapter {
	private List<Category> types;
	private Context context;
	private GameTypeGroupViewHolder holder;

	public GameTypeGroupAdapter(Context context) {
		this.context = context;
	}

	public void setTypes(List<Category> types) {
		this.types = types;
	}

	@Override
	public int getCount() {
		if (this.types != null && this.types.size() >= 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.layout_gametype_itemlist,
					null);

			holder = new GameTypeGroupViewHolder();
			holder.titleView = convertView
					.findViewById(R.id.game_type_clunms);
			holder.gridView = convertView
					.findViewById(R.id.game_type_gridview);
			// The grid adapter and click listener are created only when the row is first inflated;
			// a recycled row's grid is handed the current list below.
			GameTypeItemAdapter adapter = new GameTypeItemAdapter(context);
			adapter.setTypes(types);
			holder.gridView.setAdapter(adapter);
			GameTypeClickListener clickListener = new GameTypeClickListener(
					context);
			holder.gridView.setOnItemClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (GameTypeGroupViewHolder) convertView.getTag();
			GameTypeItemAdapter adapter = (GameTypeItemAdapter) holder.gridView.getAdapter();
			adapter.setTypes(types);
			// notifyDataSetChanged makes the grid redraw with the list just passed in.
			adapter.notifyDataSetChanged();
		}

		return convertView;
	}

	/**
	 * Reads the outer adapter's types at tap time, so a position always indexes the list most
	 * recently set.
	 */
	class GameTypeClickListener implements AdapterView.OnItemClickListener {
		private Context context;

		public GameTypeClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (types != null) {
				AppLog.logInfo("点击gridview", "__"
						+ types.get(position).getName());
				Category category = types.get(position);
				if (category != null) {
					String tags = "";
					Intent intent;
					// Category id "38" puts the category's id first in tags and 0 second; any
					// other puts 0 first. For id 12, "38" gives "12,0" and otherwise "0,12".
					// catagoryid must be non-null for this equals call.
					if (category.getCatagoryid().equals("38")) {
						tags = category.getId() + ",0";// 游戏分类
						intent = new Intent(context, GameTypeListActivity.class);
						intent.putExtra("title", category.getName());
						// hometointent is passed as the string "true", not a boolean extra.
						intent.putExtra("hometointent", "true");
						intent.putExtra("tags", tags);
					} else {
						tags = "0," + category.getId();// 游戏分类
						intent = new Intent(context, GameTypeListActivity.class);
						intent.putExtra("hometointent", "true");
						intent.putExtra("title", category.getName());
						intent.putExtra("tags", tags);
					}
					context.startActivity(intent);
				}
			}
		}
	}

	private class GameTypeGroupViewHolder {
		public TextView titleView;
		private GridviewByListview gridView;
	}
}
