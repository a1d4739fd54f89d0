/*
 * Shows feature entries in a RecyclerView, each row a titled 500 by 500 thumbnail that opens an
 * image pager on tap. The caller supplies the list through setPhotos. onCreateViewHolder inflates
 * a row and caches its three views in the holder. onBindViewHolder fills those views from the
 * entry at that position and wires the row's click to start the pager activity with that entry's
 * photo list.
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
import com.dalnelor.maingame.activity.feature.FeatureImagePagerActivity;
import com.dalnelor.maingame.bean.FeatureSet;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoaderHelper;

import java.util.List;

public class FeaturePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<FeatureSet> photos;
  public Context context;

  public FeaturePhotoAdapter(Context context) {
    this.context = context;
  }

  /**
   * Only swaps the list reference; the RecyclerView sees the new data once the caller notifies the
   * adapter, and a null list counts as zero items.
   */
  public void setPhotos(List<FeatureSet> photos) {
    this.photos = photos;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.fragment_featurephoto_item, viewGroup, false);
    FeaturePhotoViewHolder featurePhotoViewHolder = new FeaturePhotoViewHolder(view);
    return featurePhotoViewHolder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // A null entry skips all binding, so a recycled row keeps the title, image and click listener
    // of whatever entry it showed before.
    final FeatureSet feature = photos.get(position);
    final FeaturePhotoViewHolder holder = (FeaturePhotoViewHolder)viewHolder;
    if (feature != null) {
      // The thumbnail path is built at 500 by 500 and prefixed with BASE_URL to form the full
      // address the image loader fetches.
      String logoUrl = ApiUrls.BASE_URL+ImageLoaderHelper.buildThumbnailUrl(feature
          .getLogofile(), 500, 500);
      holder.titleView.setText(feature.getTitle());
      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(logoUrl, holder.photoView, ImageLoaderHelper.girlFeatureOptions());

      holder.container.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View view) {
          Intent intent = new Intent(context, FeatureImagePagerActivity.class);
          intent.putExtra(FeatureImagePagerActivity.URLS_EXTRA, feature.getFeaturePhotoImagesBeanList());
          // Index 0 makes the pager open on the first photo of the entry's list.
          intent.putExtra(FeatureImagePagerActivity.INDEX_EXTRA, 0);
          context.startActivity(intent);
        }
      });
    }
  }

  @Override public long getItemId(int position) {
    return 0;
  }

  @Override
  public int getItemCount() {
    return photos == null ? 0 : photos.size();
  }

  class FeaturePhotoViewHolder extends RecyclerView.ViewHolder{

    private ImageView photoView;
    private TextView titleView;
    private LinearLayout container;

    public FeaturePhotoViewHolder(View view) {
      super (view);
      photoView = view.findViewById(R.id.feature_photo);
      titleView = view.findViewById(R.id.feature_text);
      container = view.findViewById(R.id.photoitem) ;
    }
  }
}
