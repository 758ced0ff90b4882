/*
 * Shows help pages in a custom pager. The isFirst extra marks the first-run path: there the go
 * button opens LikeSetActivity with isFirst set and the back key is ignored. Otherwise go and back
 * simply close the screen.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.quaravex.ui.ViewPager;

public class HelpInfoActivity extends Activity {

	private ViewPager flipper = null;	
	private View btnGo = null;
	private boolean isFirst = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_info);
		Intent intent = getIntent();
		// Defaults to false when the extra is absent.
		isFirst = intent.getExtras().getBoolean("isFirst",false);
		flipper = (ViewPager)findViewById(R.id.helpinfo_flipper);
		btnGo = findViewById(R.id.helpinfo_btn_go);
		btnGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isFirst)
				{
					Intent intent = new Intent(HelpInfoActivity.this.getApplicationContext(),LikeSetActivity.class);
					intent.putExtra("isFirst", true);
					HelpInfoActivity.this.startActivity(intent);
				}
				
				HelpInfoActivity.this.finish();

			}
		});
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches that no view inside the activity consumed are passed on to the pager.
		return flipper.onTouchEvent(event);

	}
	@Override
	public void onBackPressed() {
		// On first run back does nothing, so the go button is the only way on.
		if(!isFirst) 
			 super.onBackPressed();

	}


}
