/*
 * Menu screen with five buttons that all share one click handler. Only the xingle button does
 * anything: it opens HomeActivity and finishes this screen, so back does not return here.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FunctionOrientedActivity extends Activity implements View.OnClickListener {

	private Button xingleBtn;
	private Button wiquanBtn;
	private Button mingxinpianBtn;
	private Button nearbyspotBtn;
	private Button moreBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_oriented);
		init();
	}
	
	private void init(){
		
		this.xingleBtn = (Button) this.findViewById(R.id.function_xingle_btn);
		this.xingleBtn.setOnClickListener(this);
		
		this.wiquanBtn = (Button) this.findViewById(R.id.function_wiquan_btn);
		this.wiquanBtn.setOnClickListener(this);
		
		this.mingxinpianBtn = (Button) this.findViewById(R.id.function_mingxinpian_btn);
		this.mingxinpianBtn.setOnClickListener(this);
		
		this.nearbyspotBtn = (Button) this.findViewById(R.id.function_nearby_lightspot);
		this.nearbyspotBtn.setOnClickListener(this);
		
		this.moreBtn = (Button) this.findViewById(R.id.function_more);
		this.moreBtn.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		// Clicks on the other four buttons reach the default branch and are ignored.
		switch (v.getId()) {
		case R.id.function_xingle_btn:
			
			this.openHome();
			break;

		default:
			break;
		}
		
	}
	private void openHome(){
		Intent intent = new Intent(FunctionOrientedActivity.this, HomeActivity.class);

		startActivity(intent);
		// Finishing removes this screen from the back stack once HomeActivity has started.
		FunctionOrientedActivity.this.finish();
	}
}
