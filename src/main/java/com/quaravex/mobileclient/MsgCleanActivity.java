/*
 * Shows the message-cleanup settings screen: how many messages are stored locally, a button that
 * empties that store and saves it, and the current automatic clean interval. Tapping the interval
 * row opens a single-choice dialog built in onCreateDialog, and each pick writes the matching day
 * count into the shared AppConfig and saves it at once. The message list and its count are read
 * from MsgManager's local instance, so the label and the stored data stay in step only because the
 * clear handler re-reads the size after saving.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.AppConfig;
import com.quaravex.common.MsgManager;

import fentavex.android.common.FileHelper;
import fentavex.android.common.ToastHelper;

public class MsgCleanActivity extends Activity {

	private ImageView backButton;
	private Button cleanListButton;
	private TextView sumTextView;
	private TextView timeTextView;
	private RelativeLayout timeSet;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog's switch.
	 */
	private static final int DIALOG = 1;

	/**
	 * Starts as the configured day count, but the choice handler later stores the picked index
	 * here rather than a day count.
	 */
	private int clean_time = AppConfig.getInstance().cleantime;
	/**
	 * days and array are parallel: array[i] is the label for days[i] days. Keep both in the same order
	 * and length, because the lookup loop below assumes six entries.
	 */
	private int[] days = {1,2,3,5,10,30};
	private CharSequence[] array = {"1天/次","2天/次","3天/次","5天/次","10天/次","30天/次"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_clean);

		sumTextView = (TextView) findViewById(R.id.msg_clean_sum);
		sumTextView.setText("共接收信息：" + MsgManager.getLocalInstance().msgs.size() +"条");
		timeTextView = (TextView) findViewById(R.id.msg_clean_time);
		// Uses the same suffix as the array labels, so a stored 5 shows as "5天/次", the text of
		// array[3].
		timeTextView.setText(AppConfig.getInstance().cleantime+"天/次");
		cleanListButton = (Button) findViewById(R.id.msg_clean_list);
		cleanListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgManager m = MsgManager.getLocalInstance();
				int count = m.msgs.size();
				
				// Remove every stored message
				for (int i = count - 1; i >= 0; --i) {
					// Removing from the highest index down means each remove(i) takes the current
					// last element, so no remaining element shifts under a pending index; with
					// count 0 the body never runs.
					m.msgs.remove(i);
				}
				// Writes the now-empty list to the JSON file so the cleared state survives a
				// restart.
				MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
				ToastHelper.Show(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT,
						Gravity.CENTER);
				// Re-reads the size after clearing so the label shows the emptied list instead of
				// the old count.
				sumTextView.setText("共接收信息：" + MsgManager.getLocalInstance().msgs.size() +"条");
				HomeActivity.cleanPostList();
			}
		});

		backButton = (ImageView) findViewById(R.id.msg_clean_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgCleanActivity.this.finish();
				MsgCleanActivity.this.overridePendingTransition(
						R.anim.right_in, R.anim.right_out);

			}
		});
		
		timeSet = (RelativeLayout) findViewById(R.id.msg_relative_clean);
		timeSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The platform calls onCreateDialog only the first time this id is shown and
				// reuses that dialog afterwards, so the preselected item is computed once per
				// activity instance.
				showDialog(DIALOG);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(MsgCleanActivity.this);
			builder.setTitle(R.string.clean_dialog_title);
			
			// If the saved cleantime matches no entry in days, the first item (1 day) is
			// preselected.
			int y = 0;
			// Example: a stored cleantime of 10 matches days[4], so y is 4 and "10天/次" is checked.
			for(int i=0;i<6;i++){
				if(AppConfig.getInstance().cleantime==days[i]){
					y = i;
					break;
				}
			}
			
			builder.setSingleChoiceItems(array, y, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String label = array[which].toString();
					// which is the position in array, not a day count. The value saved is
					// days[which], so picking which 3 saves 5 days.
					clean_time = which;
					timeTextView.setText(label);
					AppConfig.getInstance().cleantime = days[clean_time];
					// The choice is saved on every tap, not on confirm, so closing the dialog any
					// way keeps the last pick.
					AppConfig.getInstance().save();
					
				}
			});
			// The listener is empty; pressing the button only dismisses the dialog, since the
			// choice is already saved.
			builder.setPositiveButton(R.string.clean_dialog_confirm,new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		// Returns null for any id other than DIALOG.
		return dialog;
	}
}
