/*
 * Shows a QR image for a download link tied to the remembered user, with a title image that closes
 * the screen. initData reads the stored user through UserInfoSerializer, appends its id to the
 * link and has Utils.createImage draw it into dr_image at 500 by 500. initView then sets the title
 * and the close button.
 */
package com.example.gkw;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.util.ExitManager;
import com.example.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class ExtendAppActivity extends BaseActivity{
	private TextView titleText;
	private ImageView progressImage; 
	private UserInfo userInfo;
	private UserInfoSerializer userinfoserializer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extend_app);
		MobclickAgent.onKillProcess(getApplicationContext());
	   ExitManager.getInstance().addActivity(this);
	   initData();
	   initView();
		
	}
	private void initView() {
		titleText=(TextView)findViewById(R.id.titleText);
		progressImage = (ImageView) findViewById(R.id.progressImage);
		titleText.setText(R.string.title_activity_extend_app);
		progressImage.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
		progressImage.setOnClickListener(this);
	}
	/**
	 * The stored user must exist, as its id is read without a check. For user id 42 the link ends
	 * in "action=DownApk&UserID=42".
	 */
	private void initData() {
		userinfoserializer=new UserInfoSerializer(getApplicationContext());
		userInfo=userinfoserializer.getIsRemberUser();
		
		String url = "http://m.resource-site.example/app/activity/ActivityDown.ashx?"
				+ "action=DownApk"+"&UserID="+userInfo.getUserid();
		ImageView qr_image= (ImageView)findViewById(R.id.dr_image);
		Utils.createImage(url,500,500,qr_image);
		
	}
	/**
	 * Only the title image is handled here; clicks on any other view do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progressImage:
			finish();
			break;

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
