/*
 * Collects feedback text and a type chosen in a spinner, posts them to the server, and closes the
 * screen when the server accepts them. The submit listener checks that the text is not empty, then
 * starts a SubmitData task with the URL, the type and the text, in that order. The task skips the
 * request when offline and posts type and content as form fields through XMLParser. Its
 * onPostExecute shows the server's msg and finishes only when state is "1".
 */
package com.example.gkw;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class FeedbackActivity extends Activity {
	private TextView titleText;
	private ImageView iv;
	private EditText feedback_content;
	private Spinner feedback_type_spinner;
	private Button feedback_submit;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MobclickAgent.onKillProcess(getApplicationContext());
		initView();
		initData();
	}

	private void initView(){
		titleText = (TextView) findViewById(R.id.titleText);
		iv = (ImageView) findViewById(R.id.progressImage); 
		feedback_content=(EditText)findViewById(R.id.feedback_content);
		feedback_type_spinner=(Spinner)findViewById(R.id.feedback_type_spinner);
		feedback_submit=(Button)findViewById(R.id.feedback_submit);	
	}
	
	private void initData() {
		String s =getString(R.string.title_activity_feedback);
		titleText.setText(s);
		ExitManager.getInstance().addActivity(this);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		feedback_submit.setOnClickListener(new View.OnClickListener() {
			private String spinner_question_value;
			@Override
			public void onClick(View v) {
				// Only a fully empty text is refused; text made only of spaces passes and is sent.
				if (feedback_content.getText().toString().equals("")) {
					feedback_content.setError("请填写建议内容");
					feedback_content.setFocusable(true);
				} else {
					spinner_question_value = feedback_type_spinner
							.getSelectedItem().toString();

					String content=feedback_content.getText().toString();
					// A fresh task is made for each tap, since an AsyncTask instance can be
					// executed only once.
					SubmitData subdata = new SubmitData();
					String url="http://m.resource-site.example/app/activity/ActivityMessageHandler.ashx?"+
			                "mod=submitsuggest&ac=suggest&op=base&inajax=1";
					// The three arguments are read by position in doInBackground: the URL at index
					// 0, the type at 1 and the content at 2.
					subdata.execute(url,spinner_question_value,content);
				}
		    }
	  });
	}
 class SubmitData extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urlVer) {
			String result = null;
			try {
				XMLParser xmlparser = new XMLParser();
				String url=urlVer[0];
				String type=urlVer[1];
				String content=urlVer[2];
				List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", type));
                params.add(new BasicNameValuePair("content", content));
				result = xmlparser.getXmlFromUrl(url,params); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
           // 判断是否有网络
			if (NetHelper.IsHaveInternet(FeedbackActivity.this) == false) {
				Toast.makeText(FeedbackActivity.this,
						"当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				// A task cancelled here gets onCancelled instead of onPostExecute, so the offline
				// case shows only this one toast.
				this.cancel(true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			// The reply must contain a Message element with msg and state children. Only the first
			// Message is read.
			// A failed request (null) or a reply without one leaves the form open.
			Element e = xmlparser.getMessage(result);
			if (e == null) {
				Toast.makeText(FeedbackActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			String msg = xmlparser.getValue(e, "msg");
			String state = xmlparser.getValue(e, "state");
			Toast.makeText(FeedbackActivity.this,
					msg, Toast.LENGTH_SHORT).show();
			// Any state other than "1" keeps the form open with its text, so the user can change
			// it and submit again.
			if(state.equals("1")){
				finish();
			}
		}
	}
 
	//umeng统计
public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
}
public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}


}
