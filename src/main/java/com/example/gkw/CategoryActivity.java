/*
 * Lists the nine subjects and opens ResSearchListActivity for the tapped one. keys and names are
 * parallel arrays, so index i gives both the key sent to the server and the title shown. The
 * title-bar button toggles the popup provided by TabGroupActivity.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.base.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The nine subjects, with the top-level category keys of BeikeActivity (yuwen 01 ... dili 09). A
 * tap lists the resources of that subject.
 */
public class CategoryActivity extends TabGroupActivity {
	/**
	 * Parallel to names: the same index must refer to the same subject in both arrays.
	 */
	private String[] keys = { "01", "02", "03", "04", "05", "06", "07", "08", "09" };
	private String[] names = { "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理" };
	private ListView contentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_category);
		ImageView progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_btn));
		progressImage.setVisibility(View.VISIBLE);
		progressImage.setOnClickListener(this);

		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < keys.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// "value" is bound to R.id.value and "name" to R.id.title in area_item.
			item.put("value", keys[i]);
			item.put("name", names[i]);
			data.add(item);
		}
		contentList = (ListView) findViewById(R.id.contentList);
		contentList.setAdapter(new SimpleAdapter(this, data, R.layout.area_item,
				new String[] { "value", "name" }, new int[] { R.id.value, R.id.title }));
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Spelled "catetory" because ResSearchListActivity compares against exactly that
				// string to pick the "key" parameter and the title extra.
				bundle.putString("type", "catetory");
				bundle.putString("key", keys[position]);
				bundle.putString("title", names[position]);
				intent.putExtras(bundle);
				intent.setClass(CategoryActivity.this, ResSearchListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// pop comes from TabGroupActivity; each tap either dismisses it or shows it at the top of
		// the window.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(v, Gravity.TOP, 0, 0);
		}
	}
}
