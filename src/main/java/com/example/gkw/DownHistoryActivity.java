/*
 * Lists recorded downloads from DownHistoryAdapter, newest first.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.db.DownHistoryAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * The "history" tab of DownManagerActivity: the finished downloads recorded in the database,
 * title and time each, read again whenever the tab shows.
 */
public class DownHistoryActivity extends Activity {
	private ListView historylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_history);
		historylist = (ListView) findViewById(R.id.historylist);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A new adapter is built on each resume, so downloads recorded while the tab was hidden
		// appear when it returns.
		historylist.setAdapter(new SimpleAdapter(this, new DownHistoryAdapter(this).GetDownHistory(),
				android.R.layout.simple_list_item_2, new String[] { "title", "time" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
