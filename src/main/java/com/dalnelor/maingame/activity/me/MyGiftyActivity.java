/*
 * Hosts two pages in a ChildViewPager, a MyGiftFragment and a HotGameFragment, which the user
 * switches with the radio tabs or by swiping. The tab listener and the page listener each set
 * currentTab (1 for the first page, 2 for the second) and move the other control to match, so
 * currentTab follows the page on screen. Each tap on the title's right-hand text toggles between
 * edit and done, and posts a GiftFilterEvent carrying currentTab and 1 or 2.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.GiftFilterEvent;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.home.HotGameFragment;
import com.dalnelor.maingame.adapter2.PagerFragmentAdapter;
import com.dalnelor.maingame.toolviews.ChildViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的礼券
 */
public class MyGiftyActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{

	private TextView titleText;
	private TextView rightText;
	private ImageView rightImage;
	private RelativeLayout leftLayout;
	
	//  tab
	private RadioGroup tabGroup;
	/**
	 * Starts at 1 to match the first page, which the pager shows after setAdapter.
	 */
	private int currentTab=1;
	private ChildViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_megift);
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
	public void findById() {
		titleText=findViewById(R.id.title_name);
		titleText.setText("");
		rightText=findViewById(R.id.title_right_text);
		rightText.setText("编辑");
		rightText.getBackground().setAlpha(80);
		rightText.setVisibility(View.VISIBLE);
		rightImage=findViewById(R.id.title_right_imgview);
		leftLayout=findViewById(R.id.title_left_linear);
		tabGroup=findViewById(R.id.newgame_radioGroup);
		viewPager=findViewById(R.id.newgame_viewPager);
		// setListeners runs after tabGroup and viewPager are found, because it attaches listeners
		// to both.
		setListeners();
		leftLayout.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	@Override
	public void inItView() {
		rightImage.setVisibility(View.GONE);
	}

	@Override
	public void inItData() {
		// The list order fixes the page indexes: index 0 is the MyGiftFragment and index 1 the
		// HotGameFragment, matching the tab and page switches below.
		MyGiftFragment myGiftFragment=new MyGiftFragment();
		HotGameFragment hotGameFragment=new HotGameFragment();
		List<Fragment> list=new ArrayList<Fragment>();
		list.add(myGiftFragment);
		list.add(hotGameFragment);
		PagerFragmentAdapter adapter=new PagerFragmentAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(adapter);
	}
	

	
	/**
	 * 设置监听
	 */
	public void setListeners(){
		 tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.game_most:
					currentTab=1;
					// Passing false switches pages without the smooth-scroll animation.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.game_hot:
					currentTab=2;
					viewPager.setCurrentItem(1,false);
					break;
				}
			}
		});
		 
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch(position){
				case 0:
					currentTab=1;
					// Checking the tab here keeps the radio group in step when the user swipes.
					tabGroup.check(R.id.game_most);
					break;
				case 1:
					currentTab=2;
					tabGroup.check(R.id.game_hot);
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_linear:
			finish();
			break;
		case R.id.title_right_text:
		    // The label doubles as the state. From "编辑" a tap posts a GiftFilterEvent with 1 and
		    // shows "完成"; otherwise it posts 2 and restores "编辑". Both events carry the current
		    // tab number.
		    if(rightText.getText().toString().equals("编辑")){
		    	EventBus.getDefault().post(new GiftFilterEvent(currentTab,1));
		    	rightText.setText("完成");
		    }else{
		    	EventBus.getDefault().post(new GiftFilterEvent(currentTab,2));
		    	rightText.setText("编辑");
		    }
			break;
		default:
			break;
		}
	}
}
