/*
 * Shows the account-security screen, with one row for changing the password and one for changing
 * or binding a phone number. onCreate runs findById, inItView and inItData in that order. findById
 * loads the session user and attaches this activity as the click listener, and inItView then uses
 * that user to choose the phone row's label. onClick sends the phone row to one of two screens,
 * depending on whether the cached user has a mobile number.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.util.StringUtils;

public class SecurityActivity extends BaseActivity implements View.OnClickListener,
		ViewInitializer {

	private RelativeLayout backLayout, updatePasswordLayout, updatePhoneLayout;
	private TextView titleView, updatePhoneText;
	private Intent intent;
	private UserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		findById();
        inItView();
		inItData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void findById() {
		// The user is read only here, at creation, so a phone number bound later shows up only
		// after the activity is recreated.
		user = UserSession.getUserBean(this);
		titleView = findViewById(R.id.title_name);
		backLayout = findViewById(R.id.title_left_linear);
		updatePasswordLayout = findViewById(R.id.update_password);
		updatePhoneLayout = findViewById(R.id.update_phone);
		updatePhoneText = findViewById(R.id.txt_update_phone);

		updatePasswordLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		updatePhoneLayout.setOnClickListener(this);
	}

	@Override
	public void inItView() {
		titleView.setText(R.string.text_me_security);
		// The label changes only when the mobile number is empty; otherwise the layout's own text
		// stays.
		if(!StringUtils.isNotEmpty(user.getMobile())){
			updatePhoneText.setText(R.string.txt_bind_phone);
		}
	}

	@Override
	public void inItData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_linear:
			finish();
			break;
			
		case R.id.update_password:
			intent = new Intent(SecurityActivity.this, UpdatePassWordActivity.class);
			startActivity(intent);
			break;
			
		case R.id.update_phone:
			// With no cached user, a tap on the phone row does nothing.
			if(user != null){
				// A stored number leads to the update flow; an empty one leads to binding.
				if(StringUtils.isNotEmpty(user.getMobile())){
					intent = new Intent(SecurityActivity.this, UpdateCheckPhoneActivity.class);
					startActivity(intent);	
				}else{
					intent = new Intent(SecurityActivity.this, BindPhoneActivity.class);
					startActivity(intent);
				}
			}
			break;
			
		default:
			break;
		}
	}

}
