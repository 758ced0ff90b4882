/*
 * Collects a feedback text and an email address and sends them to the server. The text field has a
 * live 0–200 counter. Confirm checks that both fields are filled and that the email matches a
 * pattern, then sends on an AsyncTask so no network call runs on the main thread. reqFeedback
 * builds a GET URL from the device id, the email and the URL-encoded text, and reqUrl turns the
 * XML answer into success or failure. Only a successful send closes the screen.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.util.XMLParser;

import fentavex.android.common.ToastHelper;
import fentavex.android.common.XmlHelper;

import java.net.URLEncoder;

import org.w3c.dom.Document;

public class FeedBackActivity extends Activity {
	
	private ImageView feedbackBtn;
	private ImageView  confirmBtn;
	private EditText feedbackContent;
	private TextView feedbackContentCount;
	private EditText postBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		this.feedbackBtn = (ImageView) this.findViewById(R.id.feedback_back);
		this.feedbackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
				// Plays the right-in/right-out animation in place of the default close transition.
				FeedBackActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		
		this.postBox = (EditText) this.findViewById(R.id.feedback_postbox_et);
		
		this.confirmBtn = (ImageView) this.findViewById(R.id.feedback_confirm);
		this.confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// feedbackContent is looked up after this listener is set, which works because a
				// click can only come once onCreate has finished.
				String txt = FeedBackActivity.this.feedbackContent.getEditableText().toString();
				String postbox = FeedBackActivity.this.postBox.getEditableText().toString().trim(); 
				String emailPattern = "[0-9a-zA-Z_\\-]+@[0-9a-zA-Z_\\-]+(\\.[0-9a-zA-Z_\\-]+){1,}"; 
				
				// The empty check runs first, so a blank email gets the combined prompt rather
				// than the format error.
				if(TextUtils.isEmpty(txt) || TextUtils.isEmpty(postbox)){
					ToastHelper
					.ShowShort(
							FeedBackActivity.this
									.getApplicationContext(),
							"请输入内容信息和邮箱地址再提交");
					return;
				}
				if (!postbox.matches(emailPattern)) { 
					ToastHelper
					.ShowBottomShort(
							FeedBackActivity.this
									.getApplicationContext(),
							"请输入正确的邮箱地址！");
				} else {
					// the request runs off the main thread; its answer decides what the user is told
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... none) {
							// Runs on a worker thread; postbox and txt are effectively final
							// locals captured from the click handler.
							return FeedBackActivity.this.reqFeedback(postbox,txt);
						}

						@Override
						protected void onPostExecute(Boolean sent) {
							// False when no XML document came back or the server answered with
							// ResultCode 1.
							if (!sent) {
								ToastHelper.ShowBottomShort(FeedBackActivity.this.getApplicationContext(), "提交失败，请检查网络状态");
								return;
							}
							ToastHelper
							.ShowBottomShort(
									FeedBackActivity.this
											.getApplicationContext(),
									"提交成功！感谢您的宝贵意见！");
							// Only a successful send closes the screen; on failure the typed text
							// stays for a retry.
							FeedBackActivity.this.finish();
						}
					}.execute();
				}
			}
		});

		this.feedbackContent = (EditText) this.findViewById(R.id.feedback_content_edt);
		this.feedbackContentCount = (TextView) this.findViewById(R.id.feedback_content_count_tv);
		this.setReportContentEditListener();
	}
	private boolean reqFeedback(String Email,String contents){

		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String  imei = telephonyManager.getDeviceId();
		// The email is used unencoded; the pattern above only lets through letters, digits, '_',
		// '-', '.' and '@'.
		String url = "http://api.wifiportal.example/Apis/Wx/Feedback.aspx?uniqueNo="+imei+"&os=1&email="+Email+"&contents="+URLEncoder.encode(contents);
		return reqUrl(url);
	
	}
	/** True when the server answered, and not with ResultCode 1 (its failure). */
	private boolean reqUrl(String url) {
		
		XMLParser xmlparser = new XMLParser();
		Document doc = xmlparser.getDomElement(xmlparser.getXmlFromUrl(url));
		// Comparing as "1".equals(...) means a null ResultCode lookup counts as a successful send
		// instead of throwing.
		return doc != null && !"1".equals(XmlHelper.getSingleNodeContent(doc.getDocumentElement(), "ResultCode"));
	}
	
	private void setReportContentEditListener() {
		this.feedbackContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For lengths 0 to 200 this shows, for example, "57/200"; above 200 the counter
				// keeps its last value.
				if (s.length() < 201) {
					feedbackContentCount.setText(s.length() + "/200");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
