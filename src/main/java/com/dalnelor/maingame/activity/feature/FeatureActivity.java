/*
 * Hosts two topic pages in a ViewPager under a two-button RadioGroup and a title bar: GameFragment
 * at index 0 and PhotoFragment at index 1. bindTabListeners keeps the radio buttons, the pager and
 * the title text in step in both directions. Checking a button jumps the pager, and swiping checks
 * the matching button. The title bar's left area closes the screen and its right area opens
 * DownloadActivity. onResume refreshes the download-count badge each time the screen returns.
 */
package com.dalnelor.maingame.activity.feature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：专题
 */
public class FeatureActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{
	private RadioGroup specialRadioGroup;
	private RelativeLayout titleLeft,titleRight;
	private TextView titleName;
	private ImageView titleRightImage;
	private TextView downNum;
	private ImageView searchImage;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature);
		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a count that changed while another screen was in front shows on
		// return.
		setTitleDownNum(downNum);
	}

	@Override
	public void findById() {
		titleLeft = findViewById(R.id.title_left_linear);
		titleRight = findViewById(R.id.title_right_Relative);
		titleName = findViewById(R.id.title_name);
		downNum = findViewById(R.id.down_num);  //下载数目
		searchImage = findViewById(R.id.title_right_serch_imgview);  //搜索
		titleRightImage = findViewById(R.id.title_right_imgview);
		specialRadioGroup = findViewById(R.id.special_radioGroup);
		viewPager = findViewById(R.id.special_viewPager);
		// The listeners are bound here, before inItData sets the adapter; they act only when the
		// user taps or swipes.
		bindTabListeners();
		titleRight.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
	}

	@Override
	public void inItView() {
		titleName.setText("专题");
		titleRightImage.setVisibility(View.VISIBLE);
		searchImage.setVisibility(View.GONE);
	}

	@Override
	public void inItData() {
		GameFragment gameFrag = new GameFragment();
		PhotoFragment photoFrag = new PhotoFragment();
		// The list order fixes the page indices that bindTabListeners maps to special_game (0) and
		// special_photo (1).
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(gameFrag);
		fragmentList.add(photoFrag);

		PagerFragmentAdapter fragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(),fragmentList);
		viewPager.setAdapter(fragmentAdapter );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_linear:
				finish();
				break;
			case R.id.title_right_Relative: {
				Intent downLoadIntent = new Intent(FeatureActivity.this,DownloadActivity.class);
				startActivity(downLoadIntent);
			}
			break;
			default:
				break;
		}

	}

	public void bindTabListeners() {
		specialRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId)
				{
					case R.id.special_game:
						// false skips the scroll animation, so a tap switches pages at once.
						viewPager.setCurrentItem(0,false);
						titleName.setText(R.string.special_game);
						break;
					case R.id.special_photo:
						viewPager.setCurrentItem(1,false);
						titleName.setText(R.string.special_photo);
						break;
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position)
				{
					case 0:
						// Checking the button fires onCheckedChanged, which sets the pager to the
						// page already shown and sets the same title again.
						specialRadioGroup.check(R.id.special_game);
						titleName.setText(R.string.special_game);
						break;
					case 1:
						specialRadioGroup.check(R.id.special_photo);
						titleName.setText(R.string.special_photo);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
