/*
 * Hosts the three main tabs and switches between them from a bottom RadioGroup. Each radio id maps
 * to one tab tag; since home is added first it is the tab shown at start.
 */
package com.example.gkw;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.util.ExitManager;
import com.umeng.analytics.MobclickAgent;

/**
 * The launcher. Hosts the tabs "home", "category" and "user"; the bottom radio buttons switch
 * between them.
 */
public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	TabHost xh_TabHost;
	private RadioGroup main_tab_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitManager.getInstance().addActivity(this);
		initTab();
		main_tab_group = (RadioGroup) findViewById(R.id.main_tab_group);
		main_tab_group.setOnCheckedChangeListener(this);
	}

	public void initTab() {
		xh_TabHost = this.getTabHost();
		// Tags must match the strings used in onCheckedChanged, or setCurrentTabByTag will not
		// find the tab.
		xh_TabHost.addTab(xh_TabHost.newTabSpec("home").setIndicator("home")
				.setContent(new Intent(this, HomeActivity.class)));
		xh_TabHost.addTab(xh_TabHost.newTabSpec("category")
				.setIndicator("category")
				.setContent(new Intent(this, CategoryActivity.class)));
		// The "user" tab opens UserActivity directly.
		xh_TabHost.addTab(xh_TabHost.newTabSpec("user").setIndicator("user")
				.setContent(new Intent(this, UserActivity.class)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_tab_home:
			xh_TabHost.setCurrentTabByTag("home");
			break;
		case R.id.main_tab_catagory:
			xh_TabHost.setCurrentTabByTag("category");
			break;
		// The radio button named main_tab_more selects the "user" tab.
		case R.id.main_tab_more:
			xh_TabHost.setCurrentTabByTag("user");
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
