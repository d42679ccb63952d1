/*
 * Lists the accounts saved through UserInfoSerializer and signs in as whichever one is tapped. A
 * tap marks that account, builds a login request from its name and password, and sends it with
 * CheckUser off the UI thread. On a reply whose state is "1", the stored list is rewritten with
 * that account first and remembered, and the app's launch activity is restarted. userList,
 * userinfoserializer, userInfo and passwordStr are shared between the click handler and the task's
 * result callback. The add-user row opens LoginActivity, and the title image closes the screen.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.util.ExitManager;
import com.example.util.ImageLoader;
import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;

public class UserManagerActivity extends Activity implements View.OnClickListener{

	private TextView titleText;
	private ImageView progressImage;
	private RelativeLayout rel_adduser_bn;
	private Intent intent;
	private Bundle bundle;
	private UserInfo userInfo;
	private ListView list;
	
	/**
	 * Loaded once in initData and read again in onPostExecute to rebuild the stored list after a
	 * successful sign-in.
	 */
	private ArrayList<UserInfo> userList;
	private ArrayList<UserInfo> userList1;
	private UserInfoSerializer userinfoserializer;
	private ArrayList<HashMap<String, String>> accountList ;
	/**
	 * Captured on item click because the login reply carries no password, and onPostExecute still
	 * needs one to store.
	 */
	private String passwordStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management);
		MobclickAgent.onKillProcess(getApplicationContext());  
		ExitManager.getInstance().addActivity(this);
		// Order matters: initData uses titleText, progressImage, rel_adduser_bn and list, which
		// the two calls before it look up.
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.titleText);
		progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
	}
	private void initView() {
		rel_adduser_bn = (RelativeLayout) findViewById(R.id.rel_adduser_bn);
		list = (ListView) findViewById(R.id.lv);
		
	}
	private void initData() {
		titleText.setText(R.string.title_activity_management);
		accountList = new ArrayList<HashMap<String, String>>();	 
		progressImage.setOnClickListener(this);
		rel_adduser_bn.setOnClickListener(this);
		
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		try {
			userList = userinfoserializer.getUserList();
		} catch (Exception e) {
			e.printStackTrace();
			// If loading fails, the list never gets an adapter or item listener and stays empty,
			// but the back and add-user clicks set above still work.
			return;
		} 
		
		// Each map uses the keys the adapter reads: userid, username, usertype, photo and
		// isrember. For example, a stored account with userid 42 and isRemember 1 gives userid
		// "42" and the "已登录" status text; with isRemember 0 the status text is empty.
		for  (UserInfo entity : userList){     
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", Integer.toString(entity.getUserid()));
			map.put("username", entity.getUserName());
			map.put("usertype", Integer.toString(entity.getTypeid()));
			String userphoto = "http://user.avatars.example/avatar.aspx?uid=" + entity.getUserid() + "&size=small";
			map.put("photo", userphoto);
			int isrember = entity.getIsRemember();
			if (isrember == 0) {
				map.put("isrember", "");	
			}else{
				map.put("isrember", "已登录");	
			}
			accountList.add(map);
		}
		
		UserManagerAdapter usermanager = new UserManagerAdapter(this,accountList);
		list.setAdapter(usermanager);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//先切换是否登录,再面登录
				TextView useridView = (TextView) arg1.findViewById(R.id.res_id);
				String userID = useridView.getText().toString();
				// 一：修改是否登录
				userinfoserializer.ChangeUserIsRember(Integer.parseInt(userID));
				// 二：获取用户信息
				userInfo = userinfoserializer.getIsRemberUser();
				passwordStr = userInfo.getPassword();
				Toast.makeText(UserManagerActivity.this, "正在登录请稍后...", Toast.LENGTH_SHORT).show();
				String loginURL = getString(R.string.userloginUrl);
				// Both placeholders are filled with URL-encoded values. The ver parameter is the
				// current time as a 14-digit yyyyMMddHHmmss string, so each request URL differs.
				loginURL = loginURL + "?userid=%s&password=%s";
				loginURL = String.format(loginURL, URLEncoder.encode(userInfo.getUserName()), URLEncoder.encode(passwordStr));
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				loginURL = loginURL + "&ver=" + df.format(new Date());
				
				// A new task is needed per click because an AsyncTask instance can only be
				// executed once.
				CheckUser checkUser = new CheckUser();
				checkUser.execute(loginURL);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The login screen opens on top. This list is built only in onCreate, so accounts added
		// there do not appear until the activity is created again.
		case R.id.rel_adduser_bn:
			intent = new Intent();
			bundle = new  Bundle();
			bundle.putString("state", "1");
			intent.putExtras(bundle);
			intent.setClass(UserManagerActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.progressImage:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class  CheckUser extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urlVer) {
			String result = null;
			try {
				XMLParser xmlparser = new XMLParser();
				// Any failure leaves result null, which onPostExecute reports as the network being
				// unavailable.
				result = xmlparser.getXmlFromUrl(urlVer[0]);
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
			// Runs on the UI thread before the request. Cancelling here means onPostExecute is
			// skipped and onCancelled runs instead.
			if (!NetHelper.IsHaveInternet(UserManagerActivity.this)) {
				Toast.makeText(UserManagerActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				cancel(true);
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			// 取第一个 Message 节点. A failed request (null) or a reply without one signs nobody in.
			Element e = xmlparser.getMessage(result);
			if (e == null) {
				Toast.makeText(UserManagerActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			final String state = xmlparser.getValue(e, "state");
			// Only "1" counts as success, and trim() tolerates whitespace around it.
			if (state.trim().equals("1")) {
				// 成功后的后续要做的工作
				String userName = xmlparser.getValue(e, "username");
				String userID = xmlparser.getValue(e,"userID");
				String userRName = xmlparser.getValue(e,"userRName");
				String UserLevel = xmlparser.getValue(e,"UserLevel");
				userInfo = new UserInfo();
				// userID and UserLevel must be numeric. Otherwise parseInt throws
				// NumberFormatException here on the UI thread.
				userInfo.setUserid(Integer.parseInt(userID));
				userInfo.setTypeid(Integer.parseInt(UserLevel));
				userInfo.setUserReName(userRName);
				userInfo.setUserName(userName);
				userInfo.setIsRemember(1);
				userInfo.setPassword(passwordStr);
				 
				// The signed-in account goes first, and every other stored account follows with
				// remember cleared, while the old copy with the same id is dropped. For example,
				// stored A(1), B(2, remembered), C(3) plus a sign-in as 3 gives C remembered, then
				// A and B with 0.
				userList1 = new ArrayList<UserInfo>();
				userList1.add(userInfo);
				
				for (UserInfo entry : userList) {
					if (entry.getUserid() != userInfo.getUserid()) {
						entry.setIsRemember(0);
						userList1.add(entry);
					}
				}
				String userListXml = userinfoserializer.writeToString(userList1);
				//覆盖保存的用户列表
				userinfoserializer.writeToXml(userListXml);
				Toast.makeText(UserManagerActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				UserManagerActivity.this.finish();
				
				// The launch intent with FLAG_ACTIVITY_CLEAR_TOP brings an existing launch
				// activity to the front and clears whatever sits above it in the task.
				intent = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			} else {
				// On failure the server's msg text is shown as is.
				String msg = xmlparser.getValue(e, "msg");
				Toast.makeText(UserManagerActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	
	/**
	 * Binds each account map to a management_item row. The list is shared with the activity, not
	 * copied.
	 */
	private static class UserManagerAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public UserManagerAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		/**
		 * Row ids are just positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Recycled rows are reused, and only a null convertView is inflated.
			if (convertView == null)
				vi = inflater.inflate(R.layout.management_item, null);

			TextView useridView = (TextView) vi.findViewById(R.id.res_id); // user id
			TextView title = (TextView) vi.findViewById(R.id.title); // title
			TextView artist = (TextView) vi.findViewById(R.id.artist); // artist
			TextView duration = (TextView) vi.findViewById(R.id.duration); // duration
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb

			HashMap<String, String> item = data.get(position);

			// Only levels 4, 1 and 2 set a label, so any other level leaves the artist text as the
			// view already had it.
			int UserLevel = Integer.parseInt(item.get("usertype"));
			if (UserLevel == 4) {
				artist.setText("【注册用户】");
			}else if (UserLevel == 1) {
				artist.setText("【校园通用户】");
			}else if (UserLevel == 2) {
				artist.setText("【试用账户】");
			}
			title.setText(item.get("username"));
			duration.setText(item.get("isrember"));
			// Writing the id into res_id is what lets the click handler find which account was
			// tapped.
			useridView.setText(item.get("userid"));
 
			// The avatar URL built in initData is loaded into the row's thumbnail by ImageLoader.
			imageLoader.DisplayImage(item.get("photo"), thumb_image);

			return vi;
		}
	}
	
}
