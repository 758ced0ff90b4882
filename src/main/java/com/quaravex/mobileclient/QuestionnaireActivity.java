/*
 * Shows a questionnaire for the circle picked by position from the locally stored list, one
 * question at a time, with one chosen option per question, and submits all answers. onCreate
 * downloads the questionnaire XML on a background task, saves it to external storage, loads it
 * back into the shared QuestionManager singleton and renders it through showQuestion, which builds
 * a new QuestionnaireAdapter for each question. The zero-based index and the one-based start move
 * together through the previous and next handlers. choices holds the picked option id per
 * question, while last_item and oldView/oldimg/oldtv track the highlighted row so that a new tap
 * can reset the old one. Submitting is only accepted on the last question and sends the answers
 * joined with semicolons in a second request.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.Option;
import com.quaravex.common.QuestionManager;
import com.quaravex.util.XMLParser;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class QuestionnaireActivity extends Activity implements
		View.OnClickListener {
	private ImageView questionExit;
	private ImageView questionCommit;
	private TextView nextStep, lastStep;
	private TextView title;
	private TextView number, total;
	/**
	 * One-based number of the question on screen; the step handlers keep it equal to index + 1,
	 * and equality with the topic count marks the last question.
	 */
	private int start = 1;
	/**
	 * List position of the highlighted option row, or -1 for none; set back to -1 before moving
	 * forward so the next question does not start with a row highlighted at the same position.
	 */
	private int last_item = -1;
	/**
	 * Sized to the topic count once the questionnaire loads; a null entry means that question has
	 * no answer yet, which blocks the next step.
	 */
	private String[] choices; // 标记已答题的答案id
	public int index = 0; // topic的下标
	private TextView questionTitle;
	private RelativeLayout questionRl;
	private String topicTitle; // 题目标题
	private String contents; // 题目内容（选项）
	private AlertDialog ExitAlertDialog;
	private AlertDialog NoneQuestionAlertDialog; // 问卷不存在的不可见对话框
	/**
	 * Views of the last highlighted row, kept so that tapping a different row can put this one
	 * back into the unselected style.
	 */
	private RelativeLayout oldView;
	private ImageView oldimg;
	private TextView oldtv;
	private ListView listView;
	/**
	 * Position received from the launching intent; it selects which stored circle's id goes into
	 * the questionnaire request.
	 */
	private int pos;
	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);
	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();
	XMLParser xmlparser = new XMLParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire);
		questionExit = (ImageView) findViewById(R.id.question_exit);
		questionExit.setOnClickListener(this);
		questionCommit = (ImageView) findViewById(R.id.question_commit);
		questionCommit.setOnClickListener(this);
		number = (TextView) findViewById(R.id.question_number_tv);
		total = (TextView) findViewById(R.id.total_tv);
		lastStep = (TextView) findViewById(R.id.last_step);
		lastStep.setOnClickListener(this);
		nextStep = (TextView) findViewById(R.id.next_step);
		nextStep.setOnClickListener(this);
		questionRl = (RelativeLayout) findViewById(R.id.answer_area_rl);
		questionTitle = (TextView) findViewById(R.id.question_tv);
		title = (TextView) findViewById(R.id.title_tv);
		listView = (ListView) findViewById(R.id.answer_listview);

		// Read before the extras because pos indexes into this list.
		sqlData = dbManager.getWiQuanDatas();

		// 获取所选微圈的id
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (intent != null && bundle != null) {
			pos = bundle.getInt("pos");

			String wiQuanid = sqlData.get(pos).wiquanid;

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();

			// Empties the singleton's topic list before the new questionnaire is parsed into it.
			QuestionManager.getQuestionInstance().Topics.clear();

			// The request carries the device identifier, a fixed os=1 and the selected circle id
			// as query parameters.
			final String url = "http://api.questionnaire.example/Apis/Wx/QuestionnaireList.aspx?uniqueNo="
					+ imei + "&os=1&wiQuanId=" + wiQuanid;

			// 请求在后台线程中发出，结果回到主线程显示
			new AsyncTask<Void, Void, String>() {
				private ProgressDialog loadingbar;

				@Override
				protected void onPreExecute() {
					// Indeterminate progress dialog shown while the download runs; onPostExecute
					// dismisses it first.
					loadingbar = ProgressDialog.show(QuestionnaireActivity.this, "", "正在加载数据...", true);
				}

				@Override
				protected String doInBackground(Void... params) {
					// Runs off the main thread: downloads, parses and loads the XML into the
					// singleton so resultCode is set before onPostExecute reads it; the raw text
					// is returned so it can be saved to a file.
					String xml = xmlparser.getXmlFromUrl(url);
					Document doc = xmlparser.getDomElement(xml);
					QuestionManager.getQuestionInstance().loadXml(doc);
					return xml;
				}

				@Override
				protected void onPostExecute(String xml) {
					loadingbar.dismiss();
					String resultCode = QuestionManager.getQuestionInstance().resultCode;

					// A resultCode of "1" means no questionnaire is available and leads to the
					// dialog that closes this screen; any other code goes on to display the
					// questionnaire.
					if (resultCode.equals("1")) {
						showNoneQuestionnaire();
					} else {
						// The downloaded text is written to QuestionNaire.xml in a folder on
						// external storage, and the questionnaire shown is then loaded again from
						// that file rather than from the DOM built in the background.
						File file = new File(Environment.getExternalStorageDirectory()
								+ "//QuaravexClient//", "QuestionNaire.xml");
						try {
							FileHelper.createDirForFile(file.getPath());
							FileOutputStream stream = new FileOutputStream(file);
							OutputStreamWriter writer = new OutputStreamWriter(stream);
							writer.write(xml);
							writer.flush();
							writer.close();
						} catch (Exception e) {
							e.printStackTrace();
							showNoneQuestionnaire(); // 写不了文件就不读旧的或不存在的问卷
							return;
						}

						// 加载xml文件并解析进行显示
						QuestionManager.getQuestionInstance().loadXml(
								FileHelper
										.getSdCardPath("//QuaravexClient//QuestionNaire.xml"));

						// 构造选项的数组，用于区别、记录每次修改的选项
						choices = new String[QuestionManager.getQuestionInstance().Topics
								.size()];

						// 显示题号数
						number.setText(String.valueOf(start));

						// 显示问卷的总题数
						total.setText(String.valueOf(QuestionManager
								.getQuestionInstance().Topics.size()));

						// The header shows the questionnaire title, while showQuestion puts each
						// topic's title in the separate title view.
						questionTitle.setText(QuestionManager.getQuestionInstance().title);

						// index is still 0 here, so the first topic is shown as number 1.
						showQuestion(index);

						// Attached once; it reads index when a row is clicked, so it keeps working
						// as showQuestion replaces the adapter for each question.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

								final RelativeLayout itemRl = (RelativeLayout) view
										.findViewById(R.id.answer_rl);
								final ImageView selectedImg = (ImageView) view
										.findViewById(R.id.answer_seleted_img);
								TextView answer = (TextView) view
										.findViewById(R.id.answer);
								selectedImg.setVisibility(View.VISIBLE);
								itemRl.setBackgroundResource(R.drawable.btn_asked_pressed);
								answer.setTextColor(Color.parseColor("#ffffff"));
								// Overwritten on every tap, so only the last pick for a question
								// is kept.
								choices[index] = QuestionManager.getQuestionInstance().Topics
										.get(index).options.get(position).getOptionId();

								// 加入状态变化以取消上一次点击的状态
								if (last_item != -1 && last_item != position) {
									oldView.setBackgroundResource(R.drawable.radius_single);
									oldimg.setVisibility(View.INVISIBLE);
									oldtv.setTextColor(Color.parseColor("#757575"));
								}
								// These are the views the next tap will restore.
								oldView = itemRl;
								oldimg = selectedImg;
								oldtv = answer;
								last_item = position;

							}
						});
					}
				}
			}.execute();
		}
	}

	/**
	 * Non-cancelable dialog whose confirm button closes both the dialog and this activity; used
	 * when the server reports no questionnaire or the file cannot be written.
	 */
	private void showNoneQuestionnaire() {
		AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnaireActivity.this);
		builder.setCancelable(false);
		// The builder has no content, so the dialog is shown first and its window content is
		// replaced by the layout; the button can only be found after setContentView.
		NoneQuestionAlertDialog = builder.show();
		NoneQuestionAlertDialog.getWindow().setContentView(
				R.layout.invisable_questionnaire); // 为确认对话框设置布局

		Button confirmBtn = (Button) NoneQuestionAlertDialog
				.findViewById(R.id.isvisable_confirm_btn);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NoneQuestionAlertDialog.dismiss(); // 关闭dialog
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and sent to the same exit confirmation as the exit icon, so the
		// screen does not close without asking.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showExitDialog();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.question_exit:
			// 显示退出问卷的确认提示框
			showExitDialog();
			break;
		case R.id.question_commit:
			// Submitting is accepted only while the last question is on screen.
			if (start == QuestionManager.getQuestionInstance().Topics.size()) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				String questionnaireId = QuestionManager.getQuestionInstance().questionnaireId;
				String answers = "";
				// Joins the answers in question order, each followed by a semicolon that the
				// substring then removes from the end; for example {"a","b","c"} becomes "a;b;c".
				// A null entry is written as the text null.
				for (int i = 0; i < choices.length; i++) {
					answers = answers + choices[i] + ";";
				}
				answers = answers.substring(0, answers.length() - 1);

				// The submission sends the device identifier, the questionnaire id from the loaded
				// XML and the joined answers.
				final String url = "http://api.questionnaire.example/Apis/Wx/QuestionnaireSubmit.aspx?uniqueNo="
						+ imei
						+ "&os=1&QuestionnaireId="
						+ questionnaireId
						+ "&Answers=" + answers;

				// 请求在后台线程中发出，结果回到主线程显示
				new AsyncTask<Void, Void, Void>() {
					private ProgressDialog loadingbar;

					@Override
					protected void onPreExecute() {
						// The final false makes this dialog non-cancelable, so the user waits for
						// the reply.
						loadingbar = ProgressDialog.show(QuestionnaireActivity.this, "提交中...", "请等待...", true, false);
					}

					@Override
					protected Void doInBackground(Void... params) {
						String xml = xmlparser.getXmlFromUrl(url);
						Document doc = xmlparser.getDomElement(xml);
						// The reply is loaded into the same singleton, which replaces the
						// resultCode that onPostExecute checks.
						QuestionManager.getQuestionInstance().loadXml(doc);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadingbar.dismiss();
						String resultCode = QuestionManager.getQuestionInstance().resultCode;

						// "1" means the submission was rejected and the screen stays open so
						// answers can be changed; any other code closes it with a slide
						// transition.
						if (resultCode.equals("1")) {
							Toast.makeText(getApplicationContext(),
									"提交错误，请检查是否有题目漏选，确认题目做完后再试!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(), "提交成功!",
									Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
						}
					}
				}.execute();

			} else {
				Toast.makeText(getApplicationContext(), "题目未做完，无法提交！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.last_step:
			try {
				// With index 0 nothing happens; otherwise both counters step back together and the
				// answer area slides in from the left.
				if (index >= 1 && start >= 1) {
					index--;
					start--;
					number.setText(String.valueOf(start));
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.5f);
					// Starts two of its own widths to the left and slides into place while fading
					// from transparent to half opacity over 1000 ms.
					TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, -2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0);
					animationSet.setDuration(1000);
					animationSet.addAnimation(alphaAnimation);
					animationSet.addAnimation(translateAnimation);
					questionRl.startAnimation(animationSet);
					// Rebuilds the adapter for the earlier question, whose rows are styled from
					// its stored answer in choices.
					showQuestion(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.next_step:
			// 点击下一步，判断当前题目是否有答案，否则不能进入下一题
			if (choices[index] != null) {
				// Clearing this first keeps the new question's adapter from highlighting the row
				// at the position of the previous answer.
				last_item = -1;
				// On the last question a toast is shown instead of moving on.
				if (start == QuestionManager.getQuestionInstance().Topics.size()) {
					Toast.makeText(getApplicationContext(), "已经是最后一题了！",
							Toast.LENGTH_SHORT).show();
				} else {
					startNextAnimation();
					nextQuestion();
				}
			} else {
				Toast.makeText(getApplicationContext(), "您尚未选择答案，不能进入下一步！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirror of the previous-step animation: the answer area starts two widths to the right and
	 * slides into place while fading in to half opacity over 1000 ms; the content itself changes
	 * in nextQuestion.
	 */
	private void startNextAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.5f);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animationSet.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);

		questionRl.startAnimation(animationSet);
	}

	// 显示退出问卷的确认提示框
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnaireActivity.this);
		builder.setCancelable(false);
		// The field is reassigned on every call, so ExitDialogOnClickListener always closes the
		// dialog shown last.
		ExitAlertDialog = builder.show(); // 创建对话框
		ExitAlertDialog.getWindow().setContentView(R.layout.exit_questionnaire); // 为确认对话框设置布局
		Button exitButton = (Button) ExitAlertDialog.findViewById(R.id.exit_btn);
		Button continueButton = (Button) ExitAlertDialog
				.findViewById(R.id.continue_btn);
		// Both buttons get their own instance of the same listener, which tells them apart by view
		// id.
		exitButton.setOnClickListener(new ExitDialogOnClickListener()); // 退出按钮的监听器
		continueButton.setOnClickListener(new ExitDialogOnClickListener()); // 继续按钮的监听器

	}

	// /////////////////////////////////////////////////////////////////////
	// 获取题目
	// /////////////////////////////////////////////////////////////////////
	private void showQuestion(int index) {

		// 获取题目标题
		topicTitle = QuestionManager.getQuestionInstance().Topics.get(index).topictitle;

		title.setText(topicTitle);

		// 获取选项
		ArrayList<Option> optionList = QuestionManager.getQuestionInstance().Topics.get(index).options;

		// A new adapter per question, so the rows are rebuilt from that topic's options and
		// getView reads the current choices[index].
		adapter = new QuestionnaireAdapter(optionList,
				QuestionnaireActivity.this);

		listView.setAdapter(adapter);

	}

	/**
	 * Adapter for the question on screen; replaced by each showQuestion call.
	 */
	QuestionnaireAdapter adapter;

	// /////////////////////////////////////////////////////////////////////
	// 对话框点击事件处理类
	// /////////////////////////////////////////////////////////////////////
	class ExitDialogOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Exit closes the dialog and the activity; continue only cancels the dialog and keeps
			// the answers given so far.
			switch (v.getId()) {
			case R.id.exit_btn: // 点击退出按钮
				ExitAlertDialog.dismiss(); // 关闭dialog
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case R.id.continue_btn: // 点击继续按钮
				ExitAlertDialog.cancel(); // 关闭dialog
				break;
			}

		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 改变标题为下一题
	// ///////////////////////////////////////////////////////////////////////////////////////
	private void nextQuestion() {
		// Moves on only while start is below the topic count, so index stays inside Topics; with 5
		// topics, start 5 (index 4) stops here.
		if (index < QuestionManager.getQuestionInstance().Topics.size()
				&& start < QuestionManager.getQuestionInstance().Topics.size()) {
			try {
				index++;
				start++;
				number.setText(String.valueOf(start));
				showQuestion(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter over one question's options; getView styles each row as selected or normal from the
	 * activity's choices, index and last_item.
	 */
	private class QuestionnaireAdapter extends BaseAdapter {

		private List<Option> options;
		private LayoutInflater inflater;
		/**
		 * These fields are overwritten on each getView call, so normal() and selected() act on the
		 * row being bound at that moment.
		 */
		View view = null;
		private TextView answer;
		private RelativeLayout itemRl;
		private ImageView selectedImg;

		public QuestionnaireAdapter(List<Option> option, Context context) {
			super();
			this.options = option;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Reuses a recycled row when the list supplies one and inflates answer_item only
			// otherwise.
			if (convertView == null) {
				view = inflater.inflate(R.layout.answer_item, null);
			} else {
				view = convertView;
			}

			answer = (TextView) view.findViewById(R.id.answer);
			itemRl = (RelativeLayout) view.findViewById(R.id.answer_rl);
			selectedImg = (ImageView) view
					.findViewById(R.id.answer_seleted_img);
			// With an answer stored, the row whose option id matches it is selected and becomes
			// last_item; without one, the row at last_item is selected. Every other row is set to
			// normal explicitly, since a recycled view may still carry the selected style.
			if (choices[index] != null) {
				if (choices[index] == QuestionManager.getQuestionInstance().Topics
						.get(index).options.get(position).getOptionId()) {

					selected();
					last_item = position;
				} else {
					normal();
				}
			} else {
				if (last_item == position) {
					selected();
					last_item = position;
				} else {
					normal();
				}
			}

			Option option = options.get(position);
			answer.setText(option.getContents());
			return view;
		}

		private void normal() {
			selectedImg.setVisibility(View.INVISIBLE);
			itemRl.setBackgroundResource(R.drawable.radius_single);
			answer.setTextColor(Color.parseColor("#757575"));
		}

		private void selected() {
			// Besides styling, records this row as the one a later tap must reset.
			selectedImg.setVisibility(View.VISIBLE);
			itemRl.setBackgroundResource(R.drawable.btn_asked_pressed);
			answer.setTextColor(Color.parseColor("#ffffff"));
			oldView = itemRl;
			oldimg = selectedImg;
			oldtv = answer;
		}

	}

}
