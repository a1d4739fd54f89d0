/*
 * Full-screen sign-in popup showing today's date, the streak count and a KCalendar with the given
 * dates marked. A tap on today's cell shows a loading dialog and calls UserSession.signIn, and
 * other cells show a toast. A cell from an adjacent month pages the calendar instead of taking
 * focus. Arrow buttons page months, the title follows the calendar's date-change callback, and a
 * release above pop_top's bottom edge closes the window.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SignCalendarPopup extends PopupWindow {
/**
 * Date string from the last same-month calendar click.
 */
String selectedDate=null ;

	public SignCalendarPopup(Context context, List<String> list,String signDays, final View contentView) {
		  this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		  this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		  this.setAnimationStyle(R.style.AnimTop);
		  this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		  
		  this.setFocusable(true);
		  this.setOutsideTouchable(true);
		  this.setContentView(contentView);
		  final TextView monthText=contentView.findViewById(R.id.popupwindow_calendar_month);
		  
		  final KCalendar calendar = contentView.findViewById(R.id.popupwindow_calendar);
		  TextView teday=contentView.findViewById(R.id.teday);
		  teday.setText(DateUtil.todayDate() + "  " + DateUtil.getChineseWeekday());
		  TextView daynum=contentView.findViewById(R.id.sign_daynum);
		  daynum.setText("已经连续签到"+signDays+"天");
		  monthText.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth() + "月");
		  if (selectedDate!=null){
			  // The year comes before the first dash and the month between the first and last
			  // dash, so a month field of 03 parses to 3.
			  int selectedYear=Integer.parseInt(selectedDate.substring(0, selectedDate.indexOf("-")));//年
			  int selectedMonth=Integer.parseInt(selectedDate.substring(selectedDate.indexOf("-")+1, selectedDate.lastIndexOf("-")));//月
			  monthText.setText(selectedYear+"年"+selectedMonth + "月");
			  calendar.setYearMonth(selectedYear, selectedMonth);
			  calendar.setFocusedDate(selectedDate, R.mipmap.calendar_date_focused);
		  }
		  // A null list leaves every date unmarked.
		  if (list!= null){
			  calendar.markDates(list, R.mipmap.calendar_bg_tag);
		  }
		  
		  calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			  @Override
			  public void onCalendarClick(int row,int col, String date) {
				  int selectedMonth=Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));//月
				  // Today is formatted as yyyy-MM-dd, so sign-in fires only when the click date
				  // string matches that form exactly.
				  String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				  // This check runs before the month check, so it also applies to a today cell
				  // shown in an adjacent month's overflow.
				  if (date.equals(today)){
					  DialogHelper.showLoading(context,"签到中,请稍候...",true);
					  // The loading dialog shown just before is not dismissed here.
					  UserSession.signIn(context,contentView);
				  }else{
					  Toast.makeText(context, "只能签到当天", Toast.LENGTH_SHORT).show();
				  }
				  // A difference of 1 or -11 means the tapped cell belongs to the previous month;
				  // with January shown and a December cell tapped, 1 - 12 = -11, so the calendar
				  // pages back.
				  if (calendar.getCalendarMonth() - selectedMonth == 1||calendar.getCalendarMonth() - selectedMonth == -11) {//跨年跳转
					  calendar.previousMonth();
				  }else if(selectedMonth - calendar.getCalendarMonth() == 1||selectedMonth - calendar.getCalendarMonth() == -11){//跨年跳转
					  calendar.nextMonth();
				  } else {
					  calendar.clearFocusedDate();
					  calendar.setFocusedDate(date, R.mipmap.calendar_date_focused);
					  // Only clicks inside the shown month update focus and selectedDate.
					  selectedDate=date;
				  }
	          
			  }
		  });
		  calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			  @Override
			  public void onCalendarDateChanged(int year, int month) {
				  monthText.setText(year + "年" + month + "月");
			  }
		  });
		  RelativeLayout last = contentView.findViewById(R.id.popupwindow_calendar_last_month);
		  last.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  calendar.previousMonth();
			  }
		  });
	      
		  RelativeLayout next = contentView.findViewById(R.id.popupwindow_calendar_next_month);
		  next.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  calendar.nextMonth();
			  }
		  });
		  contentView.setOnTouchListener(new View.OnTouchListener() {
			  @Override  
			  public boolean onTouch(View v, MotionEvent event) {
		         
				  // getBottom is in contentView coordinates like event.getY(), so a release higher
				  // than pop_top's bottom edge closes the popup.
				  int popBottom = contentView.findViewById(R.id.pop_top).getBottom();
				  int y=(int) event.getY();
				  if(event.getAction()==MotionEvent.ACTION_UP){
					  if(y<popBottom){
						  SignCalendarPopup.this.dismiss();
					  }
				  }                 
				  // Consuming every event keeps the ACTION_UP coming to this listener after its
				  // ACTION_DOWN.
				  return true;
			  }
		  });    
	  }
}
