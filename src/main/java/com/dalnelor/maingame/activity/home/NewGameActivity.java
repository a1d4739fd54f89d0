/*
 * Shows the new-games screen as two fixed pages, a most list and a hot list, with a radio group
 * and a ChildViewPager kept in step both ways by bindTabListeners. onCreate runs findById,
 * inItView and inItData in that order, so views exist before the pager adapter is set. While the
 * activity is resumed it is registered on the default EventBus, and onDownNumChanged refreshes the
 * download count in the title when an event with type value 1 arrives. The title's right image
 * opens DownloadActivity.
 */
package com.dalnelor.maingame.activity.home;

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
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.toolviews.ChildViewPager;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;
import com.dalnelor.maingame.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewGameActivity extends BaseActivity implements View.OnClickListener, ViewInitializer{
	
	private TextView titleName, downNum;
	private ImageView titleRightImage;
	private RelativeLayout titleLeftLayout;
	private RadioGroup radioGroup;
	private ChildViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newgame);
		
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
		// Unregistering here pairs with the register in onResume, so the activity receives events
		// only while in the foreground and is never registered twice, which EventBus refuses.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume covers count changes that happened while paused, when no events
		// were delivered.
		setTitleDownNum(downNum);
		EventBus.getDefault().register(this);
	}

	@Override
	public void findById() {
		
		titleName = findViewById(R.id.title_name);
		titleName.setText("新游");
		downNum = findViewById(R.id.down_num);
		titleRightImage = findViewById(R.id.title_right_imgview);
		titleLeftLayout = findViewById(R.id.title_left_linear);
		radioGroup = findViewById(R.id.newgame_radioGroup);
		viewPager = findViewById(R.id.newgame_viewPager);
		
		// Called after radioGroup and viewPager are assigned, because both listeners use them.
		bindTabListeners();
		
		titleLeftLayout.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
	}
	

	@Override
	public void inItView() {
		titleRightImage.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the back area's space in the title when the "hometointent" extra is
		// absent or empty.
		if(StringUtils.isNotEmpty(getIntent().getStringExtra("hometointent"))){
			titleLeftLayout.setVisibility(View.VISIBLE);
		}else{
			titleLeftLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void inItData() {
		NewGameMostFragment newGameMostFragment = new NewGameMostFragment();
		NewGameHotFragment newGameHotFragment = new NewGameHotFragment();
		// List order sets the page indexes: 0 is the most fragment and 1 the hot fragment,
		// matching the game_most and game_hot cases below.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(newGameMostFragment);
		fragments.add(newGameHotFragment);
		PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}
	
	public void bindTabListeners() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.game_most:
					// false jumps to the page without animation.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.game_hot:
					viewPager.setCurrentItem(1, false);
					break;
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// Keeps the radio group on the swiped page; other indexes are ignored.
				switch (position) {
				case 0:
					radioGroup.check(R.id.game_most);
					break;
				case 1:
					radioGroup.check(R.id.game_hot);
					break;
				}
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_linear:
			finish();
			break;
		case R.id.title_right_imgview:
			Intent intent = new Intent(this, DownloadActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 下载数量改变
	 */
	@Subscribe
	public void onDownNumChanged(TypeCodes event) {
		// Only type value 1 triggers a refresh; events with any other value are ignored.
		if(event.getTypeValue()==1){
			setTitleDownNum(downNum);
		}
	}
}
