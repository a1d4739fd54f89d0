/*
 * Shows a list of topic photos full screen in a pager, one ImageFragment per photo. An indicator
 * line gives the position, the count and each photo's info text. The photo list and the start
 * index come from the intent extras URLS_EXTRA and INDEX_EXTRA, and a position saved in the
 * instance state overrides that index. The activity stays registered with EventBus from onCreate
 * to onDestroy, and each ToggleIndicatorEvent shows or hides the indicator background.
 */
package com.dalnelor.maingame.activity.feature;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.FeaturePhotoImage;
import com.dalnelor.maingame.bean.ToggleIndicatorEvent;
import com.dalnelor.maingame.toolviews.HackyViewPager;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeatureImagePagerActivity extends FragmentActivity {

	private static final String STATE_POSITION_KEY = "STATE_POSITION";
	public static final String INDEX_EXTRA = "image_index";
	public static final String URLS_EXTRA = "image_urls";
	private RelativeLayout titleLeft;
	private HackyViewPager pager;
	private RelativeLayout indicatorBackground;
	private TextView indicatorText;
	private ArrayList<FeaturePhotoImage> imageInfos;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_image_detail_pager);
		EventBus.getDefault().register(this);
		// Defaults to page 0 when the intent carries no index.
		currentIndex = getIntent().getIntExtra(INDEX_EXTRA, 0);

		this.imageInfos = (ArrayList<FeaturePhotoImage>) getIntent().getSerializableExtra(URLS_EXTRA);

		indicatorBackground = findViewById(R.id.txt_indicator_background);
		pager = findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), this.imageInfos);
		pager.setAdapter(adapter);

		indicatorText = findViewById(R.id.indicator);
		// Built for page 1 first. With 5 photos the resource gets 1 and 5, followed by two spaces
		// and the first photo's info when that is not empty.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
		if (this.imageInfos!=null&&this.imageInfos.size()> 0&&StringUtils.isNotEmpty(this.imageInfos.get(0).getInfo()))
		{
			text = text + "  "+this.imageInfos.get(0).getInfo();
		}
		indicatorText.setText(text);
		// The listener is attached before setCurrentItem, so starting on a page other than 0 fires
		// onPageSelected and rewrites the indicator for that page.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so position 2 of 5 pages shows as 3 and 5.
				CharSequence text = getString(R.string.viewpager_indicator, position + 1,
						pager.getAdapter().getCount());
				if (imageInfos!=null&&imageInfos.size()>= position&&StringUtils.isNotEmpty(imageInfos.get(position).getInfo()))
				{
					text = text + "  "+imageInfos.get(position).getInfo();
				}
				indicatorText.setText(text);
			}

		});
		// A recreated screen returns to the page it was on and ignores the intent's index.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt(STATE_POSITION_KEY);
		}
		pager.setCurrentItem(currentIndex);
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void initTitleBar() {
		titleLeft = findViewById(R.id.title_left_relative);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION_KEY, pager.getCurrentItem());
	}

	@Subscribe
	public void onToggleIndicator(ToggleIndicatorEvent event) {
		// Each event flips the background between visible and gone, so two events restore the
		// starting state.
		if (indicatorBackground != null) {
			if (indicatorBackground.getVisibility() == View.VISIBLE) {
				indicatorBackground.setVisibility(View.GONE);
			} else {
				indicatorBackground.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<FeaturePhotoImage> images;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<FeaturePhotoImage> images) {
			super(fm);
			this.images = images;
		}

		@Override
		public int getCount() {
			// A missing list gives an empty pager rather than a null dereference.
			return images == null ? 0 : images.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = "";
			if (this.images != null) {
				FeaturePhotoImage info = images.get(position);
				// Joins ApiUrls.BASE_URL, the photo's path and its file name with no separator
				// added between them.
				url = ApiUrls.BASE_URL+info.getPath()+info.getFilename();
			}
			// FragmentStatePagerAdapter keeps only nearby pages' fragments and rebuilds others
			// through getItem as the user pages.
			return ImageFragment.newInstance(url);
		}
	}
}
