/*
 * Registers a new account by email and password, then saves the returned user as the first entry
 * of the locally serialized user list and moves on. onCreate sets up the title bar, reads the
 * "state" extra, loads the saved users and validates the form when the register button is clicked.
 * The title bar's back icon opens LoginActivity inside the tab group. RegisterUser posts the
 * username and password in the background. On a reply whose state is "1" it builds a UserInfo from
 * the reply and rewrites the saved list with that user first. It then restarts the app from its
 * launch activity when the extra "state" is "1", or else opens UserActivity as a child.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.TabGroupActivity;
import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

public class RegisterActivity extends TabGroupActivity{

	private EditText input_username;
	private EditText input_password;
	private EditText input_password2;
	private Button btn_login_regist;
	private String input_username_value;
	private String input_password_value;
	private String input_password2_value;
	private ImageView iv;
	private TextView titleText;
	private UserInfoSerializer userinfoserializer;
	private	ArrayList<UserInfo> userList;
	private ArrayList<UserInfo> userList1; 
	private UserInfo userinfo;
	/**
	 * The "0" default is replaced in onCreate by the "state" intent extra; onPostExecute compares
	 * it with "1" to pick where to go after success.
	 */
	private String state = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		titleText = (TextView) findViewById(R.id.titleText);			
		String titleStr=getString(R.string.title_activity_register);
		titleText.setText(titleStr);
		ExitManager.getInstance().addActivity(this);
		iv = (ImageView)findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));	
		iv.setVisibility(View.VISIBLE);
		// The back icon does not finish this screen; it pushes LoginActivity as a child activity
		// with state "0".
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("state", "0");
				intent.putExtras(bundle);
				startChildActivity("LoginActivity",intent);
			}
		});
		state = getIntent().getStringExtra("state");	
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		// Read once here; after a successful registration these entries are merged behind the new
		// user.
		userList = userinfoserializer.readUsers();
		input_username = (EditText) findViewById(R.id.input_username);
		input_password = (EditText) findViewById(R.id.input_password);
		input_password2 = (EditText) findViewById(R.id.input_password2);
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		btn_login_regist.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				input_username_value = input_username.getText().toString();
				input_password_value = input_password.getText().toString();
				input_password2_value = input_password2.getText().toString();
			
				// Checks stop at the first failure, so only one field shows an error at a time.
				if (input_username_value.trim().equals(""))
				{
					input_username.setError("账号不能为空");
					input_username.setFocusable(true);
				}
				else if (!Utils.isEmail(input_username_value))
				{
					input_username.setError("请输入正确的Email地址");
					input_username.setFocusable(true);
				}
				else if (input_password_value.trim().equals(""))
				{
					input_password.setError("密码不能为空");
					input_password.setFocusable(true);
				}
				else if (!input_password_value.equals(input_password2_value))
				{
					input_password2.setError("两次密码输入不一致");
					input_password2.setFocusable(true);				
				}
				else
				{
					Toast.makeText(RegisterActivity.this, "正在注册请稍后...", Toast.LENGTH_SHORT).show();	
					RegisterUser register = new RegisterUser();
					// The order of this array is the contract with doInBackground: index 0 is the
					// URL, 1 the username and 2 the password.
					String[] params = {
							"http://m.app-server.example/app/activity/ActivityRegister.ashx",
							input_username_value,
							input_password_value
					};
					register.execute(params);
				}
			}
		});
	}
	
	/**
	 * 用户注册
	 *
	 */
	class RegisterUser extends AsyncTask<String, Integer, String>
	{
		/**
		 * Runs off the UI thread and returns the raw reply text, or null if the request throws.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try
			{
				XMLParser xmlparser = new XMLParser();
				String url = args[0];    					//请求地址
				String username = args[1];				    //用户名
				String password = args[2];					//密码
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 	
				params.add(new BasicNameValuePair("username", username)); 
				params.add(new BasicNameValuePair("password", password));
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
			if (!NetHelper.IsHaveInternet(RegisterActivity.this))
			{
				Toast.makeText(RegisterActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();	
				cancel (true);
				return;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			// A failed request (null) or a reply without a Message leaves the form as it is.
			Element e = xmlparser.getMessage(result);
			if (e == null) {
				Toast.makeText(RegisterActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			String returnstate = xmlparser.getValue(e, "state"); 
			// State is compared after trimming, so surrounding whitespace in the reply does not
			// matter; any other value is treated as a failure and its msg is shown.
			if (returnstate.trim().equals("1"))
			{
				String userName = xmlparser.getValue(e, "username");
				String userID = xmlparser.getValue(e, "userID");
				String userRName = xmlparser.getValue(e, "userRName"); 
				String UserLevel = xmlparser.getValue(e, "UserLevel"); 		
				userinfo = new UserInfo();
				// The id and level arrive as text and are parsed into ints.
				userinfo.setUserid(Integer.parseInt(userID)); 
				userinfo.setTypeid(Integer.parseInt(UserLevel));
				userinfo.setUserReName(userRName);
				userinfo.setUserName(userName);
				userinfo.setIsRemember(1);
				// This uses the password snapshot taken at the last register click, not the live
				// text in the field.
				userinfo.setPassword(input_password_value);
				// The new user comes first, and every saved user with a different id follows with
				// its remember flag set to 0. For example, saved ids [5, 9] plus new id 9 give [9
				// (new), 5]; the old entry for 9 is dropped.
				userList1 =new ArrayList<UserInfo>();
				userList1.add(userinfo);
				for (UserInfo entry : userList)
				{
				    if (entry.getUserid() != userinfo.getUserid()) 
				    {
				        entry.setIsRemember(0);
				        userList1.add(entry);
				    }
				}
				// The whole list is serialized to a string first and then written, replacing what
				// readUsers returned.
				String xmlString = userinfoserializer.writeToString(userList1);
				userinfoserializer.writeToXml(xmlString);
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();	
				Intent intent = new Intent();
				// When the extra was "1", this screen closes and the launch activity is restarted
				// with CLEAR_TOP. Otherwise UserActivity is pushed as a child in the tab group.
				if (state.equals("1"))
				{
				    finish();
                    Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
                    startActivity(launchIntent); 
				}
				else
				{
				    intent.setClass(RegisterActivity.this, UserActivity.class);				    
	                startChildActivity("UserActivity",intent);
				}
				
			}
			else
			{
				// On failure only the server's msg is shown and the form keeps its input.
				String msg = xmlparser.getValue(e, "msg"); 
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();	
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
