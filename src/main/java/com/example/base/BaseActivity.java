/*
 * Base for activities: registers each with ExitManager, applies the theme id returned by
 * SkinSettingManager, then looks up the shared title text and progress image views.
 */
package com.example.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.gkw.R;
import com.example.gkw.SkinSettingManager;
import com.example.util.ExitManager;

public class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * 当前选择的主题
	 */
	private int themes;
	
	protected ImageView progressImage;
	protected TextView titleText;
	
	protected void onCreate(Bundle savedInstanceState) {
		ExitManager.getInstance().addActivity(this);
		themes  = new SkinSettingManager(this).getCurrentSkinRes();
		// setTheme must come before super.onCreate so the chosen theme is in place before any view
		// is built.
		setTheme(themes);
		super.onCreate(savedInstanceState);
		initTitle();
	}
	
	public void initTitle() {
		titleText = (TextView) findViewById(R.id.titleText);
		progressImage = (ImageView) findViewById(R.id.progressImage);
	}


	@Override
	public void onClick(View v) {

	}
}
