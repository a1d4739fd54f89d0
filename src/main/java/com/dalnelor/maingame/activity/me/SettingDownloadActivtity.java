/*
 * Shows download and image-loading preferences as four toggles backed by
 * MainApplication.preferenceHelper. Three of the toggles commit their key on every state change.
 * The auto-download toggle stores nothing itself: a tap opens the system accessibility settings,
 * and onResume re-reads "autodowngame_change" so the toggle matches the stored value on return.
 * Listeners are attached in findById before inItView sets the initial states, so loading a state
 * can also write it back.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;

public class SettingDownloadActivtity extends BaseActivity implements ViewInitializer{

	private RelativeLayout backLayout;
	private TextView titleView;
	private ToggleButton downgameToggle, lookphotoToggle, updategameToggle;
    private ToggleButton autoDownToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_download);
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

        // Runs on every resume, including the return from the accessibility settings, so the
        // toggle follows whatever the preference now holds.
        if(autoDownToggle != null)
        {autoDownToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("autodowngame_change",false));}
	}

	@Override
	public void findById() {
		backLayout = findViewById(R.id.title_left_linear);
		titleView = findViewById(R.id.title_name);

		downgameToggle = findViewById(R.id.downgame_change_toggle);
		lookphotoToggle = findViewById(R.id.lookphoto_change_toggle);
		updategameToggle = findViewById(R.id.updategame_change_toggle);
        autoDownToggle = findViewById(R.id.gameauto_down_toggle);

		// Attached before inItView calls setChecked, so loading can fire it. On a first launch
		// with no stored "downgame_change", the default true checks the toggle, the listener runs
		// and commits true. A false default leaves the toggle unchanged, so no callback fires and
		// nothing is written.
		downgameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Reads the toggle's state rather than isChecked, but the value is the same by the
				// time the callback runs.
				if (downgameToggle.isChecked()) {
					MainApplication.preferenceHelper.setBooleanValueAndCommit("downgame_change",true);
				} else {
					MainApplication.preferenceHelper.setBooleanValueAndCommit("downgame_change",false);
				}
			}
		});
		
		lookphotoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (lookphotoToggle.isChecked()) {
					MainApplication.preferenceHelper.setBooleanValueAndCommit("lookphoto_change",true);
				} else {
					MainApplication.preferenceHelper.setBooleanValueAndCommit("lookphoto_change",false);
				}
			}
		});
		
		updategameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (updategameToggle.isChecked()) {
					MainApplication.preferenceHelper.setBooleanValueAndCommit("updategame_change",true);
				} else {
					MainApplication.preferenceHelper.setBooleanValueAndCommit("updategame_change",false);
				}
			}
		});

        autoDownToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (autoDownToggle.isChecked()) {
                }
            }
        });

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

        // auto download relies on the accessibility service, so open its settings
        autoDownToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap has already flipped the toggle on screen, but nothing stores that flip;
                // onResume resets it from the preference on return.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
            }
        });


	}

	
	@Override
	public void inItView() {
		// Defaults apply when a key was never saved: game downloads on, the other three off.
		downgameToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("downgame_change",true));
		lookphotoToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("lookphoto_change",false));
		updategameToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("updategame_change",false));
        autoDownToggle.setChecked(MainApplication.preferenceHelper.getBooleanValue("autodowngame_change",false));
		titleView.setText(R.string.text_me_flow);		
	}

	
	@Override
	public void inItData() {
	}
}
