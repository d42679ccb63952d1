/*
 * Takes a search keyword and opens ResSearchListActivity with type "search". The title-bar image
 * is repurposed as a back button that closes the screen.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.ExitManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Keyword search: the keyword is listed by ResSearchListActivity with type "search".
 */
public class ResSearchActivity extends Activity implements View.OnClickListener {
	private EditText search_input;
	private Button search_button;
	private ImageView progressImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_search);
		ExitManager.getInstance().addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_res_search);
		progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
		search_input = (EditText) findViewById(R.id.search_input);
		search_button = (Button) findViewById(R.id.search_button);
		progressImage.setOnClickListener(this);
		search_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progressImage:
			finish();
			break;
		case R.id.search_button:
			// Trimmed before both the empty check and sending, so "  abc " searches for "abc".
			String key = search_input.getText().toString().trim();
			if (key.equals("")) {
				search_input.setError("请输入搜索关键字");
				// Shows the inline error and leaves the screen without starting a search.
				search_input.setFocusable(true);
			} else {
				Intent intent = new Intent(this, ResSearchListActivity.class);
				// ResSearchListActivity reads "type" to choose the action and "key" as the search
				// term.
				intent.putExtra("type", "search");
				intent.putExtra("key", key);
				startActivity(intent);
			}
			break;
		}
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
}
