/*
 * Shows an about screen with a fixed account label and three clickable views. The back view closes
 * the screen with a slide animation, and the other two open fixed web addresses in whichever app
 * handles viewing them.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutWiXinActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_wi_xin);
		TextView bk = (TextView) findViewById(R.id.about_wixin_sinabk);
		bk.setText("@sample_account");
		ImageView backButton = (ImageView) findViewById(R.id.about_wixin_back);
		View web = findViewById(R.id.about_wixin_web);
		View weibo = findViewById(R.id.about_wixin_weibo);
		backButton.setOnClickListener(this);
		web.setOnClickListener(this);
		weibo.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_wixin_back:
			finish();
			// Called right after finish so that the closing uses the right_in/right_out animation.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.about_wixin_web:
		{
			Uri uri = Uri.parse("http://www.sample-site.example/");  
			// ACTION_VIEW on an http URI lets the system pick a browser or another app that
			// handles the link.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent);
		}
			break;
		case R.id.about_wixin_weibo:
		{
			Uri uri = Uri.parse("http://e.weibo.com/u/1000000000");  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent);
		}
			break;
		}
	}

}
