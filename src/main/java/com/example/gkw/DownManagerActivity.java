/*
 * Shows a two-tab screen whose "down" tab runs DownActivity and whose "history" tab runs
 * DownHistoryActivity, with two radio buttons switching tabs and a title image closing the screen.
 * onCreate's order matters: initTitle finds the views, initTab adds the tabs, and initData
 * attaches this activity as the click listener. getIntentValue then selects a tab, which needs
 * both the tabs and the radio buttons in place.
 */
package com.example.gkw;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.util.ExitManager;
import com.umeng.analytics.MobclickAgent;

public class DownManagerActivity extends TabActivity implements
		View.OnClickListener {
    
	private RadioButton main_tab_down,main_tab_history;
	TabHost xh_TabHost;
	private TextView titleText;
	private ImageView progressImage;
    private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_manager);
		ExitManager.getInstance().addActivity(this);
		initTitle();
		initTab();
		initData();
		getIntentValue();
		
	}
	/**
	 * The "g" extra must be present. Only the value "downhistory" opens the history tab, and any
	 * other value opens the down tab. The matching radio button is checked here because selecting
	 * a tab does not touch the buttons.
	 */
	private void getIntentValue() {
		intent = getIntent();
		if(intent.getStringExtra("g").equals("downhistory")){
			xh_TabHost.setCurrentTabByTag("history");
			main_tab_history.setChecked(true);
		}
		else{
			xh_TabHost.setCurrentTabByTag("down");
			main_tab_down.setChecked(true);
		}
	}
	private void initTitle() {
		progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_down);
		main_tab_down = (RadioButton) findViewById(R.id.main_tab_down);
		main_tab_history = (RadioButton) findViewById(R.id.main_tab_history);
	}
	
	/**
	 * The tags "down" and "history" are the keys that getIntentValue and onClick select by, so a
	 * renamed tag must also be changed there.
	 */
	public void initTab() {
		xh_TabHost = this.getTabHost();
		xh_TabHost.addTab(xh_TabHost
				.newTabSpec("down")
				.setIndicator("down")
				.setContent(
						new Intent(this, DownActivity.class)));
		xh_TabHost.addTab(xh_TabHost
				.newTabSpec("history")
				.setIndicator("history")
				.setContent(
						new Intent(this, DownHistoryActivity.class)));
	}
	
	private void initData() {
        progressImage.setOnClickListener(this);
        main_tab_down.setOnClickListener(this);
        main_tab_history.setOnClickListener(this);
        
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_tab_down:
			xh_TabHost.setCurrentTabByTag("down");
			break;
		case R.id.main_tab_history:
			xh_TabHost.setCurrentTabByTag("history");
			break;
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
