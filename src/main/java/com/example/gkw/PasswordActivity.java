/*
 * Shows a form for changing the current user's password together with a security question and
 * answer, checks the input on the device, and posts it to the server on a background task.
 * onCreate runs initTitle, initView and initData in that order, and initData must come after
 * initView because it uses the view fields initView fills. A submit click copies the fields into
 * the *_value fields and runs a chain of checks that stops at the first failure. Only when every
 * check passes are the values handed to UpdatePassword in a fixed order. On a reply whose state is
 * "1" it calls ChangeUserIsRember(0), closes this screen and restarts the app from its launch
 * activity.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.TabGroupActivity;
import com.example.preference.UserInfoSerializer;
import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class PasswordActivity extends TabGroupActivity{

	private EditText txt_password_orld;    //原始密码
	private EditText txt_new_password;     //新密码
	private EditText txt_new_password_t;   //重复密码
	private Button btn_submit_data;        //更新密码按钮
	private Spinner spinner_question;      //延伸问题
	private EditText txt_anser;            //回复延伸问题
	private ImageView progressImage;       //返回按钮
	/**
	 * Read from the "userid" intent extra in initData and sent unchanged as the first form field.
	 */
	private String userID;
	private UserInfoSerializer userinfoserializer; //用户信息帮助类
	/**
	 * Snapshots of the inputs, taken on each submit; these are what the checks test and what is
	 * sent.
	 */
	private String txt_password_orld_value;
	private String txt_new_password_value;
	private String txt_new_password_t_value;
	private String txt_anser_value;
	private String spinner_question_value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);		
		initTitle();
		initView();
		initData();
	}
	
	/**
	 * 加载标题栏
	 */
	private void initTitle()
	{
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_password);			
		
		progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));	
		progressImage.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 加载主要内容栏
	 */
	private void initView()
	{
		txt_password_orld = (EditText) findViewById(R.id.txt_password_orld);
		txt_new_password = (EditText) findViewById(R.id.txt_new_password);
		txt_new_password_t = (EditText) findViewById(R.id.txt_new_password_t);
		spinner_question = (Spinner) findViewById(R.id.spinner_question);
		txt_anser = (EditText) findViewById(R.id.txt_anser);
		btn_submit_data = (Button) findViewById(R.id.btn_submit_data);
	}
	
	/**
	 * 加载逻辑控制
	 */
	private void initData()
	{
		//把输入的内容都默认为密码类型
		txt_password_orld.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txt_new_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txt_new_password_t.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		userinfoserializer = new UserInfoSerializer(getApplicationContext());	
		userID = this.getIntent().getStringExtra("userid");

		// The activity itself is the listener for both views; onClick tells them apart by view id.
		progressImage.setOnClickListener(this);
		btn_submit_data.setOnClickListener(this);
	}
	
	/**
	 * 控制按钮独立事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.progressImage: //返回
			    
				finish();
				break;
			case R.id.btn_submit_data:  //提交数据				
				usernamePasswordSubmmit();	
				break;		
		}
	}
	
	/**
	 * 密码修改提交
	 */
	private void usernamePasswordSubmmit()
	{
		//取值
		txt_password_orld_value = txt_password_orld.getText().toString();
		txt_new_password_value = txt_new_password.getText().toString();
		txt_new_password_t_value = txt_new_password_t.getText().toString();
		txt_anser_value = txt_anser.getText().toString();
		// The spinner's selected entry is converted to text; that text is sent as the question and
		// decides whether an answer is required.
		spinner_question_value = spinner_question.getSelectedItem().toString();
		
		//对输入数据检测
		if (txt_password_orld_value.trim().equals(""))
		{
			txt_password_orld.setError("必须填写原始密码");
			txt_password_orld.setFocusable(true);
		}
		else if (txt_new_password_value.trim().equals(""))
		{
			txt_new_password.setError("新密码不能为空");
			txt_new_password.setFocusable(true);			
		}
		else if (txt_new_password_value.length() < 6 || txt_new_password_value.length() > 20)
		{
			txt_new_password.setError("密码长度在【6-20】个字符之间");
			txt_new_password.setFocusable(true);				
		}
		else if (!txt_new_password_value.equals(txt_new_password_t_value))
		{
			txt_new_password_t.setError("重复密码不一致");
			txt_new_password_t.setFocusable(true);				
		}
		else if (!spinner_question_value.equals("无安全提问") && txt_anser_value.trim().equals(""))
		{
		    txt_anser.setError("必须回答你设定的问题");
		    txt_anser.setFocusable(true);
		}
		else
		{
			Toast.makeText(this, "正在提交数据请稍后...", Toast.LENGTH_SHORT).show();	
			UpdatePassword updatepassword = new UpdatePassword();
			// The order of this array is the contract with doInBackground, which reads index 0 as
			// the URL and indexes 1 to 5 as user id, old password, new password, question and
			// answer.
			String[] params = {
					"http://m.app-server.example/app/activity/ActivityPassword.ashx",
					userID,
					txt_password_orld_value,
					txt_new_password_value,
					spinner_question_value,
					txt_anser_value
			};
			updatepassword.execute(params);
		}
	}
	
	/**
	 * 密码修改
	 *
	 */
	class UpdatePassword extends AsyncTask<String, Integer, String>
	{
		/**
		 * Runs off the UI thread: it builds the POST form from args and returns the raw reply
		 * text, or null if anything throws.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try
			{
				XMLParser xmlparser = new XMLParser();
				String url = args[0];    					//请求地址
				String userid = args[1];					//用户ID
				String password = args[2];					//原始密码
				String newpassword = args[3];				//新密码
				String question = args[4];				    //延伸问题
				String anser = args[5];					    //回复延伸问题
				// These form field names are what the server receives, so they must keep their
				// spelling, including "anser".
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 	
				params.add(new BasicNameValuePair("userid", userid)); 			
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("newpassword", newpassword));
				params.add(new BasicNameValuePair("question", question));
				params.add(new BasicNameValuePair("anser", anser));
				//请求路径及参数,返回字符串
				result = xmlparser.getXmlFromUrl(url,params);  
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * Runs on the UI thread before doInBackground. With no connection it cancels the task, so
		 * the result goes to onCancelled instead of onPostExecute.
		 */
		@Override
		protected void onPreExecute() {		
			if (!NetHelper.IsHaveInternet(PasswordActivity.this))
			{
				Toast.makeText(PasswordActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();	
				cancel (true);
				return;
			}
		}
		
		/**
		 * Runs on the UI thread with doInBackground's return value.
		 */
		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			// A failed request (null) or a reply without a Message leaves the form as it is.
			Element e = xmlparser.getMessage(result);
			if (e == null) {
				Toast.makeText(PasswordActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			String msg = xmlparser.getValue(e, "msg"); 
			String state = xmlparser.getValue(e, "state"); 	
			// The server's msg is shown whatever the state, so failures are reported only through
			// this text.
			Toast.makeText(PasswordActivity.this, msg, Toast.LENGTH_SHORT).show();	
			if (state.equals("1"))
			{
			    // On success the flag is passed to ChangeUserIsRember before this screen closes
			    // and the launch activity is started again.
			    userinfoserializer.ChangeUserIsRember(0);
			    finish();
			    Intent launchIntent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                // CLEAR_TOP removes any activities above the launch activity if it is already in
                // the task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent); 
			}
		}
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    // The analytics agent gets onPause and onResume in pairs, matching this activity's
	    // lifecycle.
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
}
