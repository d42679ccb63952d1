/*
 * Shows a settings screen built from the setting preference XML inside a custom layout whose title
 * bar has a back image that finishes the activity. Analytics sessions are reported on resume and
 * pause, and a changed preference's summary is set to the new value without that value being
 * stored.
 */
package com.example.gkw;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class SetingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		addPreferencesFromResource(R.xml.setting);
		MobclickAgent.onKillProcess(getApplicationContext());
		// 界面名称与样式
		TextView titleText = (TextView) findViewById(R.id.titleText);
		String s = getString(R.string.title_activity_seting);
		titleText.setText(s);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		// The title-bar image acts as the back button.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Returning false leaves every preference click to the default handling.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The summary shows the value's string form, but returning false tells the preference not
		// to store newValue.
		preference.setSummary(String.valueOf(newValue));
		return false;
	}

}
