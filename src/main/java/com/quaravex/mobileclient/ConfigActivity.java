/*
 * Binds three check boxes to flags in the shared AppConfig instance. One listener serves all boxes
 * and tells them apart by reference. The boxes are then set from AppConfig. save copies every box
 * state back and persists it when the screen pauses.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.quaravex.common.AppConfig;

/**
 * Three switches for connect, sound and vibrate. Each change updates AppConfig in memory, and the
 * values are written out in onPause, when the screen is left.
 */
public class ConfigActivity extends Activity {
	private CheckBox isContectCheckBox = null;
	private CheckBox isSoundCheckBox = null;
	private CheckBox isVibrateCheckBox = null;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		
		checkedChangeListener = new OnCheckBoxCheckedChangeListener();
		
		isContectCheckBox = (CheckBox)findViewById(R.id.config_iswi_conect);
		isContectCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		
		isSoundCheckBox = (CheckBox)findViewById(R.id.config_issound);
		isSoundCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		
		isVibrateCheckBox = (CheckBox)findViewById(R.id.config_isvibrate);
		isVibrateCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		// The listener is already attached, so setChecked may fire it; it only writes back the
		// value just read, leaving AppConfig unchanged.
		isContectCheckBox.setChecked(AppConfig.getInstance().isContect);
		isSoundCheckBox.setChecked(AppConfig.getInstance().isSound);
		isVibrateCheckBox.setChecked(AppConfig.getInstance().isVibrate);

		ImageView backButton = (ImageView)findViewById(R.id.config_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing triggers onPause, so leaving with the back image still saves.
				ConfigActivity.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// save() is the only place the settings are persisted. It runs when the screen is left, as a
		// process in the background may be ended without onDestroy.
		save();
		super.onPause();
	}

	private void save(){
		// All three flags are copied from the boxes before saving, so the stored values match the
		// screen whatever the listener set earlier.
		AppConfig.getInstance().isContect = isContectCheckBox.isChecked();
		AppConfig.getInstance().isSound = isSoundCheckBox.isChecked();
		AppConfig.getInstance().isVibrate = isVibrateCheckBox.isChecked();
		AppConfig.getInstance().save();
	}

	private class OnCheckBoxCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Boxes are compared by reference against the fields, which is why every box must be
			// found before the listener can fire.
			if (buttonView == isContectCheckBox) {
				System.out.println("isContectCheckBox:" + isChecked);
				AppConfig.getInstance().isContect = isChecked;
			}
			else if (buttonView == isSoundCheckBox) {
				System.out.println("isSoundCheckBox:" + isChecked);
				AppConfig.getInstance().isSound = isChecked;
			}
			else if (buttonView == isVibrateCheckBox) {
				System.out.println("isVibrateCheckBox:" + isChecked);
				AppConfig.getInstance().isVibrate = isChecked;
			}
		}
	}
}
