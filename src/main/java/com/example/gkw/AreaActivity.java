/*
 * Lists regions read from the XML resource area and opens a search result screen for the region
 * the user taps. onCreate sets the layout, then the title bar, then the list, then the listeners.
 * The list is filled by parsing the XML synchronously on the UI thread before the adapter is set.
 * The title-bar button shows or hides the inherited popup pop. Tapping a row passes that row's
 * region code to ResSearchListActivity.
 */
package com.example.gkw;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.base.TabGroupActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 搜索资源设置Address
 * 
 */
public class AreaActivity extends TabGroupActivity {
	private ListView listview;
	private TextView titleText;
	private ImageView progressImage;
	private List<HashMap<String, Object>> data;
	private XmlResourceParser xrp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.titleText);
		progressImage = (ImageView) findViewById(R.id.progressImage);
		titleText.setText(R.string.title_activity_area);// 设置顶部标题
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_btn));// 设置弹出更多按钮
		progressImage.setVisibility(View.VISIBLE);
	}

	public void initView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(getAreaAdapter());// 设置ListView适配器

	}

	public void initData() {
		// Passing this works because the activity is a View.OnClickListener through its base
		// class, so taps arrive in onClick below.
		progressImage.setOnClickListener(this); // 设置弹出更多事件
		listview.setOnItemClickListener(new ItemClickListener());// 设置ListVIew事件
	}

	@Override
	public void onClick(View v) {
		// Each tap on the button flips the popup: it hides the popup if it is showing, otherwise
		// it shows it at the top of the screen.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(v, Gravity.TOP, 0, 0);
		}
	}

	public ListAdapter getAreaAdapter() {
		// Each call opens a new parser and rebuilds the data list from the start.
		xrp = getResources().getXml(R.xml.area);
		data = new ArrayList<HashMap<String, Object>>();
		final String ITEM = "item";
		HashMap<String, Object> item = null;

		try {
			// The loop advances one pull event per round, calling next() for every event, not only
			// item tags, until END_DOCUMENT.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().equals(ITEM)) {
						item = new HashMap<String, Object>();
						// Attributes are read by position, so each item's code must be its first
						// attribute and its name its second.
						item.put("value", xrp.getAttributeValue(0));// 地区编码
						item.put("name", xrp.getAttributeValue(1));// 地区名称
						data.add(item);
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			// If parsing fails, the loop ends early and the adapter is still built from the items
			// read so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();
		// The map key "value" fills R.id.value and the key "name" fills R.id.title.
		return new SimpleAdapter(this, data,
				R.layout.area_item, new String[] { "value", "name" },
				new int[] { R.id.value, R.id.title });
	}

	public final class ItemClickListener implements AdapterView.OnItemClickListener {
		private TextView textView;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The region code is read back from the row's own text view rather than from the data
			// list.
			textView = (TextView) view.findViewById(R.id.value);
			String resultText = (String) textView.getText();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The next screen receives "type" set to "prv" and "diqu" set to the tapped region
			// code.
			bundle.putString("type", "prv");
			bundle.putString("diqu", resultText);
			intent.putExtras(bundle);
			intent.setClass(AreaActivity.this, ResSearchListActivity.class);
			startActivity(intent);
		}

	}
}
