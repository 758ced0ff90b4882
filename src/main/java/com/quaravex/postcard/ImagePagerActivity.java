/*
 * Shows the postcard pager layout and stores its ViewPager in a field. The activity must be
 * launched with extras, because getExtras() returns null otherwise and the next call would throw.
 */
package com.quaravex.postcard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quaravex.mobileclient.R;

public class ImagePagerActivity extends Activity {
	private static final String KEY_CARD = null;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcard_image_pager);	
				
		Bundle bundle = getIntent().getExtras();
		bundle.getStringArray(KEY_CARD);
		
		pager=(ViewPager) findViewById(R.id.pager);		
		
	}

	

}
