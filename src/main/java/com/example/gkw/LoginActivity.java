/*
 * Signs a user in over HTTP and saves the account. onClick checks both fields and builds the login
 * URL; CheckUser fetches the XML answer in the background and, on success, rewrites the saved user
 * list and moves on. The "state" extra decides the follow-up: "1" restarts the app from its launch
 * intent, anything else shows UserActivity inside the tab group. The typed password is kept in
 * passwordStr between the click and the task's result.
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
import com.example.util.XMLParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Sign-in. With state "0" it is embedded in the user tab and shows UserActivity once signed in;
 * with state "1" it stands alone (UserManagerActivity) and restarts the app.
 */
public class LoginActivity extends TabGroupActivity {
	private EditText login_input_name;
	private EditText login_input_password;
	private Button login_comfirm_button;
	private TextView register_link;
	private UserInfoSerializer userinfoserializer;
	/**
	 * Overwritten by the intent extra in onCreate; a missing extra gives null, which behaves like
	 * "0" because every check is "1".equals(state).
	 */
	private String state = "0";
	/**
	 * Set in onClick and read later in onPostExecute, so it holds the password of the most recent
	 * attempt.
	 */
	private String passwordStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ExitManager.getInstance().addActivity(this);
		state = getIntent().getStringExtra("state");
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_login);
		// Only the stand-alone mode gets a return button; embedded in a tab there is none.
		if ("1".equals(state)) {
			ImageView iv = (ImageView) findViewById(R.id.progressImage);
			iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(this);
		}
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		login_input_name = (EditText) findViewById(R.id.login_input_name);
		login_input_password = (EditText) findViewById(R.id.login_input_password);
		login_comfirm_button = (Button) findViewById(R.id.login_comfirm_button);
		register_link = (TextView) findViewById(R.id.register_link);
		login_comfirm_button.setOnClickListener(this);
		register_link.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progressImage:
			finish();
			break;
		case R.id.register_link:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Passes the same mode on, so RegisterActivity can follow the same post-login path.
			intent.putExtra("state", state);
			startChildActivity("RegisterActivity", intent);
			break;
		case R.id.login_comfirm_button:
			String userName = login_input_name.getText().toString();
			passwordStr = login_input_password.getText().toString();
			// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
			if (userName.trim().equals("")) {
				login_input_name.setError("账号不能为空");
				login_input_name.setFocusable(true);
			} else if (passwordStr.trim().equals("")) {
				login_input_password.setError("密码不能为空");
				login_input_password.setFocusable(true);
			} else {
				Toast.makeText(this, "正在登录请稍后...", Toast.LENGTH_SHORT).show();
				// The ver parameter is the current time to the second, for example 20240101093005,
				// so each request URL differs.
				String loginURL = getString(R.string.userloginUrl) + "?userid="
						+ URLEncoder.encode(userName) + "&password=" + URLEncoder.encode(passwordStr)
						+ "&ver=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				new CheckUser().execute(loginURL);
			}
			break;
		}
	}

	/**
	 * Asks the login handler; on state "1" the account becomes the remembered one, the others are
	 * kept, as UserManagerActivity.CheckUser stores them.
	 */
	class CheckUser extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urlVer) {
			String result = null;
			try {
				result = new XMLParser().getXmlFromUrl(urlVer[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				// Cancelling here means onPostExecute is never called for this task, so no login
				// is attempted on the result.
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			// A null element means no usable answer, which is reported the same way as no network.
			Element e = xmlparser.getMessage(result);
			if (e == null) {
				Toast.makeText(LoginActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			if (xmlparser.getValue(e, "state").trim().equals("1")) {
				UserInfo userInfo = new UserInfo();
				// Integer.parseInt requires userID and UserLevel to be decimal integers.
				userInfo.setUserid(Integer.parseInt(xmlparser.getValue(e, "userID")));
				userInfo.setTypeid(Integer.parseInt(xmlparser.getValue(e, "UserLevel")));
				userInfo.setUserReName(xmlparser.getValue(e, "userRName"));
				userInfo.setUserName(xmlparser.getValue(e, "username"));
				userInfo.setIsRemember(1);
				userInfo.setPassword(passwordStr);
				// The new account goes first and is marked remembered; every other stored account
				// is kept with isRemember 0, and a stored entry with the same userid is dropped.
				// For example [A(1), B(0)] becomes [B(1), A(0)] when B signs in.
				ArrayList<UserInfo> userList1 = new ArrayList<UserInfo>();
				userList1.add(userInfo);
				for (UserInfo entry : userinfoserializer.readUsers()) {
					if (entry.getUserid() != userInfo.getUserid()) {
						entry.setIsRemember(0);
						userList1.add(entry);
					}
				}
				// The whole list is serialised and written back, replacing the previous saved
				// list.
				userinfoserializer.writeToXml(userinfoserializer.writeToString(userList1));
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				if ("1".equals(state)) {
					finish();
					Intent launchIntent = getBaseContext().getPackageManager()
							.getLaunchIntentForPackage(getBaseContext().getPackageName());
					// Clears the activities above the launcher activity so the restarted app opens
					// on the main screen.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(launchIntent);
				} else {
					startChildActivity("UserActivity", new Intent(LoginActivity.this, UserActivity.class));
				}
			} else {
				Toast.makeText(LoginActivity.this, xmlparser.getValue(e, "msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
