/*
 * Lets the user choose a cleaning interval from a single-choice dialog. The dialog only records
 * the chosen index and updates the label. Either button writes days[clean_time] into
 * AppConfig.cleantime, persists it, opens HomeActivity and closes this screen, so the value is
 * stored only when a button is pressed.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.common.AppConfig;

import fentavex.android.common.ViewHelper;

public class CleanSetActivity extends Activity {

	private   RelativeLayout relativeLayout;
	private   TextView clean_textView;
	private   Button clean_next;
	private   Button clean_out;
	/**
	 * This is an index into days and array, not a day count. The default 2 means days[2] = 3 days,
	 * which matches the item checked when the dialog first opens.
	 */
	private   int clean_time = 2;
	/**
	 * days[i] is the day count for the label array[i], so both arrays must keep the same length and
	 * order.
	 */
	private   int days[] ={1,2,3,5,10,30};
	/** Dialog对话框值 **/
	private static final int DIALOG = 1;
	private CharSequence[] array = { "1天/次", "2天/次", "3天/次", "5天/次", "10天/次","30天/次" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clean_set);
		relativeLayout=(RelativeLayout) findViewById(R.id.relative_clean);
		clean_textView=(TextView) findViewById(R.id.clean_textView);
		clean_next=(Button) findViewById(R.id.clean_next);
		clean_out=(Button) findViewById(R.id.clean_out);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog on first use and reuses it
				// afterwards, so the checked item stays where the user left it.
				showDialog(DIALOG);
			}
		});
		clean_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: choosing "5天/次" sets clean_time to 3, and days[3] stores 5.
				AppConfig.getInstance().cleantime = days[clean_time] ;
				AppConfig.getInstance().save();
				ViewHelper.startActivity(CleanSetActivity.this, HomeActivity.class);
				finish();
			}
		});
		clean_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as clean_next.
				AppConfig.getInstance().cleantime = days[clean_time] ;
				AppConfig.getInstance().save();
				ViewHelper.startActivity(CleanSetActivity.this, HomeActivity.class);
				finish();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.clean_dialog_title);
			builder.setSingleChoiceItems(array, 2,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String label = array[which].toString();
							// The choice takes effect on tap; the positive button's listener is
							// empty, and the button only closes the dialog.
							clean_time = which;
							clean_textView.setText(label);
						}
					});
			builder.setPositiveButton(R.string.clean_dialog_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = builder.create();
			break;
		}
		// Any id other than DIALOG returns null.
		return dialog;
	}
}
