/*
 * Shows a month calendar for daily sign-in, marks the days already signed and lets the user sign
 * in for today. The signed-day list and streak count arrive as intent extras. inItView marks those
 * days and greys out the submit button when today's yyyy-MM-dd string is among them. A Note
 * received over EventBus adds its body to the list and greys the button the same way. findById
 * must run before inItView, because inItView uses the views and listeners it sets up.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Note;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.toolviews.KCalendar;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{
	// 标题栏
	private TextView titleName;
	private RelativeLayout titleLeftLayout;
	// 签到日历
	private TextView calendarMonthText;
	private KCalendar calendar;
	private TextView todayText;// 显示当前日期
	private TextView signDayNumText;

	private RelativeLayout lastMonthLayout;
	private RelativeLayout nextMonthLayout;
	private Button submitButton;// 签到按钮
	/**
	 * Date strings in yyyy-MM-dd form to mark as signed. It stays null when the intent has no
	 * "signDaylist" extra and no event has arrived.
	 */
	private List<String> signDayList;
	/**
	 * Set only by tapping a day of the month on display, so it is null until then.
	 */
	private String selectedDate = null;// 签到选择的日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		findById();
		inItView();
		inItData();
		//注册event监听
		EventBus.getDefault().register(this);
	}
	/**
	 * 签到成功后收到事件，标记事件携带的日期并禁用签到按钮
	 * @param event
	 */
	@Subscribe
	public void onSignEvent(Note event){
		// The intent may not have supplied a list, so one is created before the first add.
		if (signDayList == null) {
			signDayList = new ArrayList<String>();
		}
		// The body is added even if it is already present, and the whole list is passed to
		// markDates again.
		signDayList.add(event.getBody());
		calendar.markDates(signDayList, R.mipmap.calendar_bg_tag);

		// 设置按钮的文案
		submitButton.setBackgroundResource(R.drawable.background_gray);
		submitButton.setFocusable(false);
		submitButton.setEnabled(false);
		submitButton.setTextColor(getResources().getColor(R.color.grays));
		submitButton.setText("您今天已经签到");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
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
		calendarMonthText = findViewById(R.id.popupwindow_calendar_month);
		calendar = findViewById(R.id.popupwindow_calendar);
		todayText = findViewById(R.id.teday);
		signDayNumText = findViewById(R.id.sign_daynum);
		lastMonthLayout = findViewById(R.id.popupwindow_calendar_last_month);
		nextMonthLayout = findViewById(R.id.popupwindow_calendar_next_month);
		submitButton = findViewById(R.id.sign_submit);
		submitButton.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

					@Override
					public void onCalendarClick(int row, int col, String date) {
						// The month is the text between the first and last '-', which is the MM
						// part of a yyyy-MM-dd string.
						int month = Integer.parseInt(date.substring(
								date.indexOf("-") + 1,
								date.lastIndexOf("-")));

						// Tapping a day of an adjacent month pages the calendar instead of
						// selecting it. Showing month 3 and tapping month 2 gives 3 - 2 = 1.
						// Showing month 1 and tapping month 12 gives 1 - 12 = -11. Both cases page
						// back.
						if (calendar.getCalendarMonth() - month == 1// 跨年跳转
								|| calendar.getCalendarMonth() - month == -11) {
							calendar.previousMonth();

						} else if (month - calendar.getCalendarMonth() == 1// 跨年跳转
								|| month - calendar.getCalendarMonth() == -11) {
							calendar.nextMonth();

						} else {
							// Only one day is focused at a time: the old focus is cleared before
							// the new one is set.
							calendar.clearFocusedDate();
							calendar.setFocusedDate(date,
									R.mipmap.calendar_date_focused);
							selectedDate = date;// 记录选中的日期
						}
					}
				});

		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
					@Override
					public void onCalendarDateChanged(int year, int month) {
						calendarMonthText.setText(year + "年" + month+ "月");
					}
				});

		lastMonthLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.previousMonth();
					}
				});

		nextMonthLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.nextMonth();
					}
				});

	}

	@Override
	public void inItView() {
		titleName.setText("签到");
		

		// Without the "keepSignInDay" extra the streak shows 0 days.
		if (getIntent().getStringExtra("keepSignInDay") != null) {
			String signNum = getIntent().getStringExtra("keepSignInDay");
			signDayNumText.setText("已经连续签到"+signNum+"天");
		} else {
			signDayNumText.setText("已经连续签到0天");
		}

		signDayList = getIntent().getStringArrayListExtra("signDaylist");

		// 显示今天的日期和星期
		todayText.setText(DateUtil.todayDate() + "  " + DateUtil.getChineseWeekday());

		// 显示日历当前年月
		calendarMonthText.setText(calendar.getCalendarYear() + "年"+ calendar.getCalendarMonth() + "月");

		if (selectedDate != null) {
			// The year is the text before the first '-'. The calendar is moved to that year and
			// month before the day is focused.
			int year = Integer.parseInt(selectedDate.substring(0,selectedDate.indexOf("-")));
			int month = Integer.parseInt(selectedDate.substring(selectedDate.indexOf("-") + 1,selectedDate.lastIndexOf("-")));

			calendarMonthText.setText(year + "年" + month + "月");
			calendar.setYearMonth(year, month);
			calendar.setFocusedDate(selectedDate,
					R.mipmap.calendar_date_focused);
		}

		// 标记签到日期
		if (signDayList != null) {
			calendar.markDates(signDayList, R.mipmap.calendar_bg_tag);
		}

		//得到今天的日期
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (signDayList != null) {
			for (int i = 0; i < signDayList.size(); i++) {
				if (today.equals(signDayList.get(i))) {
					submitButton.setBackgroundResource(R.drawable.background_gray);
					submitButton.setFocusable(false);
					submitButton.setEnabled(false);
					submitButton.setTextColor(getResources().getColor(
							R.color.grays));
					submitButton.setText("您今天已经签到");
					break;
				}
			}
		}
	}

	@Override
	public void inItData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.title_left_linear://左边布局
			finish();
			break;
		case R.id.sign_submit:
			DialogHelper.showLoading(SignActivity.this, "签到中,请稍候...", true);
			// The button is not disabled here. It turns grey only in inItView or when onSignEvent
			// runs.
			UserSession.signIn(this,calendar);
			break;
		}
	}
	

}
