/*
 * Picks the user tab's content when it is created. With no remembered account from
 * UserInfoSerializer it hands over to LoginActivity as a child of the tab group. Otherwise it
 * fills the user centre layout and registers this activity as the click listener for seven rows,
 * and onClick opens the screen that matches the clicked row. userInfo is set once in onCreate and
 * read again in onClick, so a click uses the account found at creation.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.base.TabGroupActivity;
import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;

/**
 * The user tab: LoginActivity (state "0") while no account is remembered, else the user centre
 * with the account's name and level and seven entries.
 */
public class UserActivity extends TabGroupActivity {
	/**
	 * Ids of the seven clickable rows; onCreate registers a listener on each, and the switch in
	 * onClick covers the same ids.
	 */
	private int[] rows = { R.id.more_page_row0, R.id.more_page_row1, R.id.more_page_row2,
			R.id.more_page_row3, R.id.more_page_row4, R.id.more_page_row5, R.id.more_page_row6 };
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = new UserInfoSerializer(getApplicationContext()).getIsRemberUser();
		// Returning here skips setContentView, so none of the user centre views exist and no row
		// listeners are set.
		if (userInfo == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("state", "0");
			startChildActivity("LoginActivity", intent);
			return;
		}
		setContentView(R.layout.activity_user);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_user);
		((TextView) findViewById(R.id.user_name)).setText(userInfo.getUserName());
		String level = "";
		// typeid 4, 1 and 2 each get a level label; any other value leaves the level text empty.
		if (userInfo.getTypeid() == 4) {
			level = "【注册用户】";
		} else if (userInfo.getTypeid() == 1) {
			level = "【校园通用户】";
		} else if (userInfo.getTypeid() == 2) {
			level = "【试用账户】";
		}
		((TextView) findViewById(R.id.user_level)).setText(level);
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The intent gets its target class and extras only in the matching case below.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_page_row0:
			intent.setClass(this, PasswordActivity.class);
			// Sent as a string extra, so userid 25 arrives as "25".
			intent.putExtra("userid", Integer.toString(userInfo.getUserid()));
			break;
		case R.id.more_page_row1:
			intent.setClass(this, UserManagerActivity.class);
			break;
		case R.id.more_page_row2:
			intent.setClass(this, DownManagerActivity.class);
			intent.putExtra("g", "down");
			break;
		case R.id.more_page_row3:
			intent.setClass(this, ExtendAppActivity.class);
			break;
		case R.id.more_page_row4:
			intent.setClass(this, ExtendWebActivity.class);
			break;
		case R.id.more_page_row5:
			intent.setClass(this, FeedbackActivity.class);
			break;
		case R.id.more_page_row6:
			intent.setClass(this, SetingActivity.class);
			break;
		}
		startActivity(intent);
	}
}
