/*
 * Fills the grid inside the category row: each cell shows a category's name, its count as 共N款 and
 * a 120 by 120 thumbnail. getView reuses a cell's holder through the view tag and binds the
 * category at that index. It loads the image with an ImageLoadCallback given the logo file, the
 * image view and "Base".
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Category;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoadCallback;
import com.dalnelor.maingame.util.ImageLoaderHelper;

import java.util.List;

public class GameTypeItemAdapter extends BaseAdapter {
	private List<Category> types;
	private Context context;
	private GameTypeItemViewHolder holder;

	public GameTypeItemAdapter(Context context) {
		this.context = context;
	}

	public void setTypes(List<Category> types) {
		this.types = types;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero cells, so getView is never asked for an index into a
		// null list.
		if (this.types != null && this.types.size() > 0) {
			return this.types.size();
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
		Category category = types.get(index);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.layout_gametype_item, null);

			holder = new GameTypeItemViewHolder();
			holder.leftImage = convertView
					.findViewById(R.id.game_type_left_img);
			holder.numView = convertView
					.findViewById(R.id.game_type_num);
			holder.nameView = convertView
					.findViewById(R.id.game_type_recommend_name);
			convertView.setTag(holder);
		} else {
			holder = (GameTypeItemViewHolder) convertView.getTag();
		}

		// A null category leaves a reused cell showing its previous content.
		if (category != null) {

			holder.nameView.setText(category.getName());
			// E.g. a relanum of 15 shows 共15款.
			holder.numView.setText("共" + category.getRelanum() + "款");
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					ApiUrls.BASE_URL+ImageLoaderHelper.buildThumbnailUrl(category.getLogofile(), 120, 120),
					holder.leftImage,
					ImageLoaderHelper.defaultOptions(), new ImageLoadCallback(
							category.getLogofile(), holder.leftImage, "Base"));
		}

		return convertView;
	}

	private class GameTypeItemViewHolder {
		public ImageView leftImage;
		public TextView nameView;
		public TextView numView;
	}
}
