/*
 * Shows games for a tag string passed in the intent as two pages, a new list and a hot list,
 * switched either by swiping or by a radio group. findById looks up the views and calls
 * bindTabListeners, which keeps the checked radio button and the pager page in step in both
 * directions. inItView sets the back button and title from the "hometointent" and "title" extras,
 * and inItData builds the two fragments only when "tags" is present.
 */
package com.dalnelor.maingame.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;
import com.dalnelor.maingame.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GameTypeListActivity extends BaseActivity implements View.OnClickListener, ViewInitializer{
	
	private TextView titleName;
	private RelativeLayout titleLeftLayout;
	private RadioGroup radioGroup;
	private RadioButton hotRadioButton;
	private RadioButton mostRadioButton;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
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
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void findById() {
		titleName = findViewById(R.id.title_name);
		titleLeftLayout = findViewById(R.id.title_left_linear);
		radioGroup = findViewById(R.id.newgame_radioGroup);
		mostRadioButton = findViewById(R.id.game_most);
		hotRadioButton = findViewById(R.id.game_hot);
		viewPager = findViewById(R.id.newgame_viewPager);
		
		// This has to run after radioGroup and viewPager are found above, because both listeners
		// reference them.
		bindTabListeners();
	}

	@Override
	public void inItView() {
		// INVISIBLE rather than GONE keeps the back area's space in the title bar, so the title
		// does not shift when the extra is absent or empty.
		if(StringUtils.isNotEmpty(getIntent().getStringExtra("hometointent"))){
			titleLeftLayout.setVisibility(View.VISIBLE);
		}else{
			titleLeftLayout.setVisibility(View.INVISIBLE);
		}
		// Without a "title" extra the title keeps the text from the layout.
		if(getIntent().getStringExtra("title")!=null){
			titleName.setText(getIntent().getStringExtra("title"));
		}
		
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void inItData() {
		// With a missing or empty "tags" extra the pager gets no adapter and stays blank, while
		// the radio buttons are still shown.
		if(StringUtils.isNotEmpty(getIntent().getStringExtra("tags"))){
			String tags =getIntent().getStringExtra("tags");
			
			HotGameFragment hotGameFragment = new HotGameFragment();
			hotGameFragment.setTags(tags);
			NewGameFragment newGameFragment = new NewGameFragment();
			newGameFragment.setTags(tags);
			// List order fixes the page indexes: index 0 is the new-game fragment and index 1 the
			// hot one, matching the game_most and game_hot cases in bindTabListeners.
			List<Fragment> fragments = new ArrayList<Fragment>();
			fragments.add(newGameFragment);
			fragments.add(hotGameFragment);
			PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(
					getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);
		}
	}
	
	public void bindTabListeners() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.game_most:
					// false switches pages without the scroll animation.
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
				// Mirrors the radio handler, so a swipe also moves the checked button; pages other
				// than 0 and 1 leave it unchanged.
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
		}
	}
}
