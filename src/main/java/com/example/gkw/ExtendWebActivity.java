/*
 * Lets the user share two registration links through the system share chooser: one ends in their
 * user name and one in their user ID. initView keeps each text field's layout text as a link
 * prefix. A tap on the share button makes setUrlIntent read the remembered user, write the full
 * links into the fields and send them as plain text.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.util.ExitManager;
import com.umeng.analytics.MobclickAgent;

public class ExtendWebActivity extends Activity implements View.OnClickListener{
	  private Intent intent;
	  private TextView titleText;
	  private ImageView progressImage;
	  private TextView lianjie;
	  private TextView btn_tuiguang_ok;
      private EditText input_lingk_userName;
      private EditText input_lingk_userID;
      private UserInfo userInfo;
      private UserInfoSerializer userinfoserializer;
      // The links' prefixes: the fields' text from the layout, before any share wrote into them.
      private String nameLinkPrefix, idLinkPrefix;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_extend_web);
		  MobclickAgent.onKillProcess(getApplicationContext());
		  ExitManager.getInstance().addActivity(this);
		  initTitle();
		  initView();
		  initData();
	}
	private void initTitle() {
		titleText=(TextView)findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_extend_web);
		progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
	}
	private void initView() {
        // lianjie and btn_tuiguang_ok hold the same view, so the underlined text set in initData
        // becomes the share button's label.
        lianjie=(TextView)this.findViewById(R.id.btn_tuiguang_ok);
        input_lingk_userName=(EditText)this.findViewById(R.id.input_lingk_userName);
        input_lingk_userID=(EditText)this.findViewById(R.id.input_lingk_userID);
        btn_tuiguang_ok=(TextView)this.findViewById(R.id.btn_tuiguang_ok);
        // Must run before any share, since setUrlIntent overwrites the fields. onCreate calls it
        // before initData gives the button its listener.
        nameLinkPrefix=input_lingk_userName.getText().toString();
        idLinkPrefix=input_lingk_userID.getText().toString();
	}
	private void initData() {
		lianjie.setText(Html.fromHtml("<u>推广链接</u>"));
		progressImage.setOnClickListener(this);
		btn_tuiguang_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tuiguang_ok:
			setUrlIntent();
			break;
		case R.id.progressImage:
			finish();
			break;
		}
	}
	/**
	 * The user is read again on each tap, so the links follow whichever user is currently
	 * remembered. With a prefix "abc=" and the user name "li", url1 is "abc=li", and tapping again
	 * still gives "abc=li" rather than "abc=lili".
	 */
	private void setUrlIntent() { 
		userinfoserializer=new UserInfoSerializer(getApplicationContext());
		userInfo=userinfoserializer.getIsRemberUser();
		// The layout's text of each field serves as the prefix, and the user's name or ID is
		// appended to it. The combined value is written back into the field, so a second share
		// gives the same links.
		String url1=nameLinkPrefix+userInfo.getUserName();
		String url2=idLinkPrefix+userInfo.getUserid();
		input_lingk_userName.setText(url1);
		input_lingk_userID.setText(url2);
	    // Plain-text ACTION_SEND lets any app that accepts text take the message. The chooser,
	    // titled with the activity's title, asks every time instead of using a default app.
	    intent = new Intent(Intent.ACTION_SEND);    
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_SUBJECT, "高考资源网");
	    intent.putExtra(Intent.EXTRA_TEXT, 
	    		"欢迎注册和使用高考资源,注册地址1:"+url1+"注册地址2:"+url2+"(分享自高考资源网Android)");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(Intent.createChooser(intent, getTitle())); 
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
