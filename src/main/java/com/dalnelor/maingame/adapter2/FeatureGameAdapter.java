/*
 * Shows featured games as image-and-title tiles in a RecyclerView. Data arrives through setGames.
 * Tapping a tile opens the feature detail screen with the tapped bean passed along in the Intent.
 */
package com.dalnelor.maingame.adapter2;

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
import com.dalnelor.maingame.activity.feature.FeatureGameDetialActivity;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoaderHelper;

import java.util.List;

public class FeatureGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Starts null until setGames is called. getItemCount treats null as zero rows.
	 */
	private List<FeatureBean> games;
	private Context context;

	public FeatureGameAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setGames(List<FeatureBean> games) {
		this.games = games;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_featuregame_item, parent, false);
		FeatureGameViewHolder vh = new FeatureGameViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		FeatureGameViewHolder vh = (FeatureGameViewHolder) holder;
		// Declared final so the click listener created below can capture this row's bean.
		final FeatureBean feature = games.get(position);

		if (feature != null) {
			vh.title.setText(feature.getTitle());

			// Requests a 500x500 thumbnail URL built from the logo path, prefixed with BASE_URL.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
		 			ApiUrls.BASE_URL
		 					+ ImageLoaderHelper.buildThumbnailUrl(feature.getLogofile(), 500, 500),
		 			vh.logo, ImageLoaderHelper.gameFeatureOptions());

			// The listener is attached only when the bean is non-null, so a null entry leaves
			// whatever listener the recycled view held before.
			vh.itemLayout.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, FeatureGameDetialActivity.class);
					it.putExtra("FeatureBean", feature);
					context.startActivity(it);
				}
			});
		}
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public int getItemCount() {
		return games == null ? 0 : games.size();
	}

	class FeatureGameViewHolder extends RecyclerView.ViewHolder {

		private ImageView logo;
		private TextView title;
		private LinearLayout itemLayout;

		public FeatureGameViewHolder(View convertView) {
			super(convertView);
			logo = convertView.findViewById(R.id.game_feature_img);
			title = convertView.findViewById(R.id.game_feature_title);
			itemLayout =convertView.findViewById(R.id.game_featureitem);
		}
	}

}
