/*
 * Full-screen image viewer that pages through the ImageInfo entries from the intent, with one
 * ImageFragment per image and a "current of total" indicator. The start page comes from the
 * intent, or from saved state after recreation, and onSaveInstanceState stores the current page
 * under the same key. The activity stays registered on EventBus from onCreate until onDestroy, so
 * a ToggleIndicatorEvent can show or hide the indicator bar.
 */
package com.dalnelor.maingame.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.feature.ImageFragment;
import com.dalnelor.maingame.bean.ImageInfo;
import com.dalnelor.maingame.bean.ToggleIndicatorEvent;
import com.dalnelor.maingame.toolviews.HackyViewPager;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 预览图片
 * 
 *
 */
public class GameDetialImagePagerActivity extends FragmentActivity {
	private static final String STATE_POSITION_KEY = "STATE_POSITION";
	public static final String EXTRA_INDEX = "image_index";
	public static final String EXTRA_URLS = "image_urls";
	private int currentIndex;
	private TextView indicatorText;
	private HackyViewPager pager;
	private RelativeLayout indicatorBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_image_detail_pager);
		EventBus.getDefault().register(this);

		// 图片位置
		currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
		// 图片地址
		images = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(EXTRA_URLS);
		pager = findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		indicatorBackground = findViewById(R.id.txt_indicator_background);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
		pager.setAdapter(adapter);
		indicatorText = findViewById(R.id.indicator);
		
		// Starts the indicator at page 1; when the start index is not 0, the listener set below
		// rewrites it.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
		indicatorText.setText(text);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
				indicatorText.setText(text);
			}

		});

		// A saved position takes priority over the intent index.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt(STATE_POSITION_KEY);
		}

		// Runs after the listener is attached, so a non-zero start such as index 3 of 5 fires
		// onPageSelected and the indicator gets 4 and 5.
		pager.setCurrentItem(currentIndex);
		initBackButton();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void initBackButton() {
		titleLeftLayout = this.findViewById(R.id.title_left_relative);
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private RelativeLayout titleLeftLayout;
	/**
	 * FragmentStatePagerAdapter drops the fragments of pages out of range and keeps only their
	 * saved state, so a long gallery does not hold every image fragment at once.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<ImageInfo> images;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageInfo> files) {
			super(fm);
			this.images = files;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each URL is BASE_URL followed by the image's path. When images is null, getCount
			// returns 0, so normal paging never reaches the empty string.
			String url = images != null ? (ApiUrls.BASE_URL + images.get(position).getImagepath()) : "";
			return ImageFragment.newInstance(url);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			AppLog.logInfo("销毁fragment", "position Destory" + position);
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION_KEY, pager.getCurrentItem());
	}

	private ArrayList<ImageInfo> images;

	/**
	 * 切换图片指示器的显示与隐藏
	 */
	@Subscribe
	public void onToggleIndicatorEvent(ToggleIndicatorEvent event) {
		if (indicatorBackground != null) {
			// Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE.
			if (indicatorBackground.getVisibility() == View.VISIBLE) {
				indicatorBackground.setVisibility(View.GONE);
			} else {
				indicatorBackground.setVisibility(View.VISIBLE);
			}
		}
	}
}
