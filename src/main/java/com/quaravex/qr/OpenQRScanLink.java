/*
 * Shows a scanned QR result and lets the user open it with an ACTION_VIEW intent. The text and the
 * flag come from the "Link" and "isLink" extras. The shown text is copied once into qrscanResult,
 * which isNetLink normalises before the open button builds the URI.
 */
package com.quaravex.qr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.mobileclient.R;

public class OpenQRScanLink extends Activity {
	TextView linkEdt;
	ImageView backBtn;
	Button openLinkBtn;
	String link;
	Boolean isLink;
	Bundle linkBundle;
	String qrscanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan_openlink);
		Bundle linkBundle = getIntent().getExtras();
		link = linkBundle.getString("Link");
		// getBoolean yields false when the extra is absent, so a missing flag makes the open
		// button only show the error toast.
		isLink = linkBundle.getBoolean("isLink");
		linkEdt = (TextView) findViewById(R.id.QRScanResult_link_edt);
		linkEdt.setText(link);
		openLinkBtn = (Button) findViewById(R.id.QRScanResult_openLink_btn);
		backBtn = (ImageView) findViewById(R.id.QRScanResult_backBtn_img);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenQRScanLink.this.finish();
			}
		});
		qrscanResult = linkEdt.getText().toString();
		openLinkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLink == false) {
					Toast.makeText(OpenQRScanLink.this, "URL地址有误!",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					if (isNetLink()) {
						try {
							Uri uri = Uri
									.parse(qrscanResult);
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
							it.setData(uri);
							startActivity(it);
						} catch (Exception e) {
							Toast.makeText(OpenQRScanLink.this, "URL地址有误!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(OpenQRScanLink.this, "URL地址有误!",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private Boolean isNetLink() {
		if (qrscanResult.startsWith("http://") || qrscanResult.startsWith("https://")) {
			return true;
		} else {
			qrscanResult = "http://" + qrscanResult;
			return true;
		}
	}

}
