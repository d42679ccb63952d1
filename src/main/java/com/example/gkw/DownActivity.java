/*
 * Shows the application's shared map of downloads as a list that redraws every 500 ms. onResume
 * starts a self-rescheduling Runnable on the main-thread Handler and onPause removes it, so
 * polling only runs while the screen is visible. Each tick copies the map's current values into
 * the adapter's list.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.example.file.adapter.FileAdapter;
import com.example.file.mode.DownloadFile;
import com.example.util.GkwApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/**
 * The "down" tab of DownManagerActivity: the running and finished downloads of the application's
 * file map, read again every 500 ms while the screen shows.
 */
public class DownActivity extends Activity {
	/**
	 * Shared with the download code through GkwApplication; only read here.
	 */
	private Map<String, DownloadFile> fileMap;
	private ArrayList<DownloadFile> list = new ArrayList<DownloadFile>();
	private FileAdapter adapter;
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		public void run() {
			// The list is rebuilt on every tick, so removed downloads drop out and the order
			// follows the map's iteration order.
			list.clear();
			list.addAll(fileMap.values());
			adapter.notifyDataSetChanged();
			// Re-posts itself, which keeps the refresh running until onPause removes the callback.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down);
		fileMap = ((GkwApplication) getApplication()).getFileMap();
		adapter = new FileAdapter(this, list);
		((ListView) findViewById(R.id.downlist)).setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs one refresh at once on the UI thread; that call schedules the next one.
		refresh.run();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Without this the Runnable would keep rescheduling itself, and keep the Activity
		// referenced, after the screen leaves.
		handler.removeCallbacks(refresh);
	}
}
