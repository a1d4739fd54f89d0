/*
 * Shows three notification switches, each persisted under its own key in
 * MainApplication.preferenceHelper. The system and subscription switches also call enablePush or
 * disablePush on the application whenever they change. Listeners are attached in findById before
 * inItView loads the saved states, and every default is true. As a result, opening the screen can
 * commit values and call enablePush.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;

public class SettingNotifyActivtity extends BaseActivity implements
		ViewInitializer {

	private RelativeLayout backLayout;
	private TextView titleView;
	private ToggleButton gameNotifyToggle, systemNotifyToggle,
			subscribeNotifyToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify);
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
		backLayout = findViewById(R.id.title_left_linear);
		titleView = findViewById(R.id.title_name);
		gameNotifyToggle = findViewById(R.id.gamenotify_change_toggle);
		systemNotifyToggle = findViewById(R.id.systemnotify_change_toggle);
		subscribeNotifyToggle = findViewById(R.id.subscribenotify_change_toggle);
		gameNotifyToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only stores the preference; this switch makes no push call.
						if (gameNotifyToggle.isChecked()) {
							MainApplication.preferenceHelper.setBooleanValueAndCommit("gamenotify_change",
									true);
						} else {
							MainApplication.preferenceHelper.setBooleanValueAndCommit("gamenotify_change",
									false);
						}
					}
				});

		systemNotifyToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each change calls enablePush or disablePush no matter what the
						// subscription switch holds, so the most recent change to either switch
						// decides the push state.
						if (systemNotifyToggle.isChecked()) {
							MainApplication.preferenceHelper.setBooleanValueAndCommit("systemnotify_change",
									true);
							// 继续推送
							((MainApplication)getApplication()).enablePush();
						} else {
							MainApplication.preferenceHelper.setBooleanValueAndCommit("systemnotify_change",
									false);
							// 停止推送
							((MainApplication)getApplication()).disablePush();
						}
					}
				});
		subscribeNotifyToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// On first open with nothing stored, the default true checks this switch,
						// the listener commits true and calls enablePush; the system switch does
						// the same, so push is enabled twice. A stored false causes no callback.
						if (subscribeNotifyToggle.isChecked()) {
							MainApplication.preferenceHelper.setBooleanValueAndCommit("subscribenotify_change",
									true);
							// 继续推送
							((MainApplication)getApplication()).enablePush();
						} else {
							// 停止推送
							MainApplication.preferenceHelper.setBooleanValueAndCommit("subscribenotify_change",
									false);
							((MainApplication)getApplication()).disablePush();

						}
					}
				});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	
	@Override
	public void inItView() {

		// 初始化Toggle状态
		gameNotifyToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("gamenotify_change",
				true));
		systemNotifyToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("systemnotify_change",
				true));
		subscribeNotifyToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("subscribenotify_change",
				true));
		titleView.setText(R.string.text_me_notify);

	}

	
	@Override
	public void inItData() {

	}
}
