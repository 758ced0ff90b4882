/*
 * Shows a static help screen whose only control is the title bar's back image, which closes the
 * activity with a right-side slide transition.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class UsingHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_using_help);
		super.onCreate(savedInstanceState);
		ImageView back = (ImageView)findViewById(R.id.usingHelp_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the slide applies to this exit.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}
}
