/*
 * Shows two tag-filtered app lists in a two-page ViewPager whose pages are kept in step with a
 * two-button RadioGroup. onCreate runs findById, inItView and inItData in that order. findById
 * wires the tab listeners once the views exist. inItData builds a search fragment and a hot
 * fragment that share the tags string from the starting intent. The back area in the title bar
 * closes the screen.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 应用分类列表
 *
 */
public class AppTypeListActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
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
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void findById() {
		titleName = this.findViewById(R.id.title_name);
		titleLeftLayout = this.findViewById(R.id.title_left_linear);
		radioGroup = this.findViewById(R.id.newgame_radioGroup);
		mostButton = this.findViewById(R.id.game_most);
		hotButton = this.findViewById(R.id.game_hot);
		viewPager = this.findViewById(R.id.newgame_viewPager);
		// Must follow the lookups above, since the listeners are attached to radioGroup and
		// viewPager.
		bindTabListeners();
	}

	@Override
	public void inItView() {
		titleLeftLayout.setVisibility(View.VISIBLE);
		titleName.setText("");
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void inItData() {
		// ----从上一个页面穿过来的tags
		if (getIntent().getStringExtra("tags") != null) {
			String tags = getIntent().getStringExtra("tags");
			TypeAppSearchFragment searchFragment = new TypeAppSearchFragment();
			searchFragment.setTags(tags);
			TypeAppHotFragment hotFragment = new TypeAppHotFragment();
			hotFragment.setTags(tags);

			List<Fragment> fragments = new ArrayList<Fragment>();
			// List order fixes the page indexes: page 0 is the search fragment tied to game_most
			// and page 1 is the hot fragment tied to game_hot, as the listeners assume.
			fragments.add(searchFragment);
			fragments.add(hotFragment);
			viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments));
		}
	}
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton mostButton,hotButton;
	// 标题
	private TextView titleName;
	// 返回
	private RelativeLayout titleLeftLayout;
	/**
	 * 单选组与ViewPager的联动监听
	 */
	public void bindTabListeners() {
		// RadioButton的监听事件
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setCurrentItem with false switches pages without a slide animation. The page
				// listener then checks the same button again, and RadioGroup ignores a check of
				// the id that is already checked, so the two listeners do not loop.
				switch (checkedId) {
					case R.id.game_most:
						viewPager.setCurrentItem(0,false);
						break;
					case R.id.game_hot:
						viewPager.setCurrentItem(1,false);
						break;
					default:
						break;
				}
			}
		});
		// viewpager的监听事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the buttons in step with swipes: position 0 checks game_most, position 1
				// checks game_hot, and any other index is ignored.
				switch (position) {
					case 0:
						radioGroup.check(R.id.game_most);
						break;
					case 1:
						radioGroup.check(R.id.game_hot);
						break;
					default:
						break;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_linear:
				finish();
				break;
			default:
				break;
		}
	}
}
