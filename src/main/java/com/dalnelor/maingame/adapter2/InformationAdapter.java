/*
 * Shows news items in a RecyclerView as rows with a thumbnail, HTML title, shortened HTML summary
 * and publish date. Tapping a row opens the news detail screen with the item's link.
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.bean.NewsItem;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class InformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * A null list counts as zero rows. setItems swaps the reference without notifying observers.
	 */
	private List<NewsItem> items;
	private Context context;

	public InformationAdapter(Context context, List<NewsItem> items) {
		super();
		this.items = items;
		this.context = context;
	}

	public void setItems(List<NewsItem> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(context).inflate(R.layout.layout_information_item, parent, false);
		InformationViewHolder vh = new InformationViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		InformationViewHolder vh = (InformationViewHolder) holder;
		// A null item leaves the row's text and image as they were, but still gets a click
		// listener below.
		NewsItem item = items.get(position);
		if (item != null) {
			// A non-empty title is rendered as HTML. An empty one is set as-is.
			if (StringUtils.isNotEmpty(item.getTitle())) {
				vh.title.setText(Html.fromHtml(item.getTitle()));
			} else {
				vh.title.setText(item.getTitle());
			}
			if (StringUtils.isNotEmpty(item.getSummary())) {
				// Summaries over 33 characters are cut to their first 33 and given "..." before
				// HTML parsing. For example, a 40-character summary shows 33 characters plus
				// "...". Cutting raw text can split an HTML tag.
				if(item.getSummary().length()>33){
					String summary=item.getSummary().substring(0, 33);
					vh.summary.setText( Html.fromHtml(summary+"..."));
				}else{
					vh.summary.setText( Html.fromHtml(item.getSummary()));	
				}
			
			} else {
				vh.summary.setText("暂无内容.");
			}
			// The date view is left untouched when publishdate is empty.
			if (StringUtils.isNotEmpty(item.getPublishdate())) {
				vh.publishDate.setText(DateUtil.formatTimestamp(item.getPublishdate(), "yyyy-MM-dd"));
			}

			// Requests a 120x120 thumbnail URL built from the logo path, prefixed with BASE_URL.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					ApiUrls.BASE_URL
							+ ImageLoaderHelper.buildThumbnailUrl(item.getLogofile(), 120, 120),
					vh.logo, ImageLoaderHelper.infoOptions());
		}
		// The bind-time position is final and captured, so the link is read from the list at click
		// time at that index.
		vh.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, GameInfoDetialActivity.class);
				it.putExtra("link", items.get(position).getLink());
				context.startActivity(it);
			}
		});

	}

	/**
	 * 资讯-->新闻页item
	 */
	class InformationViewHolder extends RecyclerView.ViewHolder {

		public TextView title;
		public TextView summary;
		public TextView publishDate;
		public ImageView logo;
		public LinearLayout itemLayout;

		public InformationViewHolder(View convertView) {

			super(convertView);
			title = convertView.findViewById(R.id.infomation_name);
			summary = convertView.findViewById(R.id.infomation_detial);
			publishDate = convertView.findViewById(R.id.infomation_addtime);
			logo = convertView.findViewById(R.id.info_left_img);
			itemLayout = convertView.findViewById(R.id.infomation_linear);
		}
	}


}
