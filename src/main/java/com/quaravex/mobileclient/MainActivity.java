/*
 * Runs the splash screen. The background is taken from PostCardApply when it returns a bitmap,
 * otherwise the bundled loading drawable is used. Without an SD card, a dialog lets the user exit
 * or carry on anyway. run() opens HelpInfoActivity once for each new versionCode; otherwise it
 * waits loadingTime and opens HomeActivity. canRun is shared by onBackPressed and the dialog's
 * buttons.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quaravex.common.AppConfig;
import com.quaravex.util.PostCardApply;

import fentavex.android.common.FileHelper;
import fentavex.android.common.ThreadHelper;
import fentavex.android.common.ViewHelper;

public class MainActivity extends Activity {

	private RelativeLayout spashrl;
	private Bitmap bitmap;
	private final static String STARTUPPOSTCART = "1";
	private boolean canRun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmap = PostCardApply.Apply(getApplicationContext(), STARTUPPOSTCART);
		setContentView(R.layout.activity_main);
		spashrl = (RelativeLayout) findViewById(R.id.exloadingImage_rl);
		if (bitmap != null) {
			Drawable db = new BitmapDrawable(bitmap);
			spashrl.setBackgroundDrawable(db);
		} else {
			spashrl.setBackgroundResource(R.drawable.loading);
		}

		// 判断SD卡否存在
		canRun = FileHelper.hasSdCard();
		if (!canRun) {
			ConfirmExit();
		} else
			run();
	}

	/**
	 * Looks up the app's label and queries the launcher favorites provider for rows with that
	 * title; it returns true only if the cursor has at least one row. Below SDK 8 the older
	 * launcher authority is used.
	 */
	public static Boolean hasShortcut(Context cx) {
		Boolean result = false;
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(cx.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}
		String uriStr;
		if (Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { title }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// While canRun is true, Back is ignored, so the timed jump to HomeActivity cannot be cut
		// short.
		if (!canRun)
			super.onBackPressed();
	}

	private void run() {
		// 如果是新版本的程序,显示帮助界面
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The stored version is updated and saved before HelpInfoActivity starts, so the help
			// screen shows only once per versionCode.
			if (AppConfig.getInstance().oldVer != packageInfo.versionCode) {
				System.out.println("oldVer:"+AppConfig.getInstance().oldVer);
				System.out.println("versionName:"+packageInfo.versionName);
				System.out.println("versionCode:"+packageInfo.versionCode);
				AppConfig.getInstance().oldVer = packageInfo.versionCode;
				AppConfig.getInstance().save();
				Intent intent = new Intent(getApplicationContext(),
						HelpInfoActivity.class);
				intent.putExtra("isFirst", true);
				startActivity(intent);
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The wait runs on a plain thread so the main thread is not blocked for loadingTime.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ThreadHelper.sleep(loadingTime);
				ViewHelper.startActivity(MainActivity.this, HomeActivity.class);
				finish();
			}
		}).start();
	}

	// 判断SD卡否存在
	private void ConfirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// show() is called first so the dialog's window exists before its content is replaced with
		// the custom layout; the buttons are then found in that layout.
		final AlertDialog alertDialog = builder.show();

		alertDialog.getWindow().setContentView(R.layout.dialog_check);

		Button exitButton = (Button) alertDialog
				.findViewById(R.id.dialog_button_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canRun = false;
				alertDialog.cancel();
			}
		});

		Button runButton = (Button) alertDialog
				.findViewById(R.id.dialog_button_run);
		runButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canRun = true;
				alertDialog.cancel();
			}
		});

		// Both buttons close the dialog through cancel(), so this one listener decides what
		// happens next. A Back-key cancel also ends up here with canRun still false, which
		// finishes the activity.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (canRun)
					run();
				else
					finish();
			}
		});
	}

	/**
	 * 3000 ms, the splash delay before HomeActivity opens.
	 */
	private static final int loadingTime = 3000;
}
