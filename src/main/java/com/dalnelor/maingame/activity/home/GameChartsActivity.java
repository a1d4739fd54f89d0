/*
 * Builds a ranking screen from a CatalogItem list passed in the intent, with one scrolling tab
 * text view and one ChartsFragment per item, paired by index. Tapping a tab moves the pager, and
 * each page change calls updateSelection, which centres that tab in the horizontal scroll view and
 * marks only that tab selected. The title bar opens search or downloads. While the screen is
 * resumed it listens on EventBus so the download count refreshes. findColumnViews must run before
 * initTabs and initPager, because both use the views and widths it sets.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.adapter2.FragmentListPagerAdapter;
import com.dalnelor.maingame.bean.CatalogItem;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.toolviews.ColumnHorizontalScrollView;
import com.dalnelor.maingame.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜 1.可滑动的选项卡 2.ViewPager+Fragment
 */
public class GameChartsActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_charts);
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
		// 注销下载事件 -
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count on each return, since events sent while paused are not received;
		// this registration is paired with the unregister in onPause.
		setTitleDownNum(downNum);
		// 注册下载事件 -
		EventBus.getDefault().register(this);
	}

	@Override
	public void findById() {
		titleLeftLayout = this.findViewById(R.id.title_left_linear);
		titleName = this.findViewById(R.id.title_name);
		titleRightImage = this.findViewById(R.id.title_right_imgview);
		downNum = this.findViewById(R.id.down_num);
		searchImage = this.findViewById(R.id.title_right_serch_imgview);
		titleLeftLayout.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		downNum.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		findColumnViews();// 查找id
	}

	@Override
	public void inItView() {
		titleRightImage.setVisibility(View.VISIBLE);
		searchImage.setVisibility(View.VISIBLE);
		titleName.setText("");
	}

	@Override
	public void inItData() {
		// ----从上一个页面穿过来的columnBeans
		columnBeans = (List<CatalogItem>) getIntent().getSerializableExtra("columnsBeans");
		initTabs();
		initPager();
	}

	private ColumnHorizontalScrollView columnScrollView;
	public ImageView shadeLeft;
	public ImageView shadeRight;
	private RelativeLayout columnLayout;
	private LinearLayout radioContent;
	private ViewPager rankViewPager;

	private int screenWidth = 0;
	private int selectedPosition = 0;
	private int itemWidth = 0;
	private FragmentListPagerAdapter pagerAdapter;
	// 标题
	private TextView titleName;
	// 返回
	private RelativeLayout titleLeftLayout;
	// 频道数据
	private List<CatalogItem> columnBeans;
	// 搜索
	private ImageView searchImage;
	// 下载数目
	private TextView downNum;
	private ImageView titleRightImage;

	/**
	 * 查找栏目相关控件并计算宽度
	 */
	public void findColumnViews() {
		rankViewPager = findViewById(R.id.rankViewPager);
		columnScrollView = findViewById(R.id.mColumnHorizontalScrollView);
		shadeLeft = findViewById(R.id.shade_left);
		shadeRight = findViewById(R.id.shade_right);
		radioContent = findViewById(R.id.mRadioGroup_content);
		columnLayout = findViewById(R.id.rl_column);
		screenWidth = StringUtils.getScreenWidth(this);
		// Integer division: a 1080 px wide screen gives 360 px tabs, so three fit across.
		itemWidth = screenWidth / 3;// 一个Item宽度为屏幕的1/3
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_linear:
				finish();
				break;
			case R.id.title_right_serch_imgview:
				Intent search = new Intent(GameChartsActivity.this, SearchActivity.class);
				startActivity(search);
				break;
			case R.id.title_right_imgview:
				Intent download = new Intent(GameChartsActivity.this, DownloadActivity.class);
				startActivity(download);
				break;
			default:
				break;
		}
	}

	/** 初始化Tab样式 */
	private void initTabs() {
		// Clearing first keeps child indexes equal to column indexes, which the click handler and
		// updateSelection rely on.
		radioContent.removeAllViews();
		int count = columnBeans.size();
		columnScrollView.setParam(this, screenWidth, radioContent, shadeLeft, shadeRight, columnLayout);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 3;
			params.rightMargin = 3;
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
			columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(2, 10, 2, 10);
			// The view id is set to the column index, while the click handler finds the index by
			// the tab's position among radioContent's children.
			columnTextView.setId(i);
			columnTextView.setText(columnBeans.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			// At build time only the tab at selectedPosition, which is 0 at start, is shown
			// selected.
			if (selectedPosition == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < radioContent.getChildCount(); i++) {
						View childView = radioContent.getChildAt(i);
						if (childView != v) {
							childView.setSelected(false);
						} else {
							childView.setSelected(true);
							// Moving the pager fires onPageSelected, which calls updateSelection
							// to scroll the tab strip; tapping the tab that is already current
							// fires no page change.
							rankViewPager.setCurrentItem(i);
						}
					}
				}
			});
			radioContent.addView(columnTextView, i, params);
		}
	}

	/** 当栏目项发生变化时候调用 */
	private void updateSelection(int position) {
		selectedPosition = position;
		for (int i = 0; i < radioContent.getChildCount(); i++) {
			View selectedView = radioContent.getChildAt(position);
			int width = selectedView.getMeasuredWidth();
			int left = selectedView.getLeft();
			int halfWidth = width / 2;
			// Centres the tab on screen. With 360 px tabs and 3 px margins on each side, tab 2 has
			// left 735, so 735 + 180 - 540 = 375. For tab 0 the value is -357, and
			// HorizontalScrollView clamps the scroll to 0.
			int scrollX = left + halfWidth - screenWidth / 2;
			columnScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < radioContent.getChildCount(); j++) {
			View checkView = radioContent.getChildAt(j);
			boolean selected;
			if (j == position) {
				selected = true;
			} else {
				selected = false;
			}
			checkView.setSelected(selected);
		}
	}

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private void initPager() {
		// Cleared before refilling so that a repeated call does not append a second set of
		// fragments.
		fragments.clear();// 清空
		int count = columnBeans.size();
		for (int i = 0; i < count; i++) {
			ChartsFragment fragment = new ChartsFragment();
			// --传递参数
			fragment.setAlias(columnBeans.get(i).getAlias());
			fragments.add(fragment);
		}
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		rankViewPager.setAdapter(pagerAdapter);
		rankViewPager.setOnPageChangeListener(pageChangeListener);
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// 更新栏目布局
			rankViewPager.setCurrentItem(position);
			updateSelection(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};
	// 更新下载数目（EventBus）
	@Subscribe
	public void onDownloadStatusEvent(TypeCodes typeCode) {
		// Only events with type value 1 refresh the count; all others are ignored.
		if (typeCode.getTypeValue() == 1) {
			setTitleDownNum(downNum);
		}
	}
}
