/*
 * Lists resources page by page for the category named in the "type" extra. onCreate builds the
 * title and the query suffix from the extras, adds a loading footer and calls loadPage. Each
 * ResListTask fetches one page of PageResult elements and appends them to resList, which
 * ResAdapter shares. Scrolling onto the footer while idle starts the next page, but only once the
 * previous task has finished. Tapping a row opens ResdetailedActivity with the id read from the
 * row's hidden res_id view.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.base.BaseAsyncTask;
import com.example.file.adapter.ResAdapter;
import com.example.util.ExitManager;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Paged list of resources for one "type" extra: hot, jszy, the twelve of HomeActivity, search
 * (key), catetory (key, title), prv (diqu) and zhenti (year). The next page loads when the list is
 * scrolled to its loading footer, as in ChannelActivity.
 */
public class ResSearchListActivity extends Activity {
	/**
	 * Parallel to names: index i of types is the action value and index i of names its title, for
	 * example "qimo" maps to 期中/期末.
	 */
	private String[] types = { "hot", "jszy", "yuanchuang", "shoufa", "mxyk", "qimo", "mxlk",
			"xyks", "gkmn", "gkyc", "ylfx", "elfx", "dycs", "jptj" };
	private String[] names = { "高考热点", "教师课件", "原创", "首发", "名校月考", "期中/期末", "名校联考",
			"学业考试", "高考模拟", "高考预测", "一轮复习", "专题练习", "单元测试", "官方推荐" };
	/**
	 * The part of the request URL after the page number, fixed in onCreate.
	 */
	private String query;
	/**
	 * The next page to request; it starts at 1 and only ResListTask's success path increments it.
	 */
	private int page = 1;
	/**
	 * Adapter index of the last visible item, footer included; updated on every scroll callback.
	 */
	private int lastItem;
	private ArrayList<HashMap<String, String>> resList = new ArrayList<HashMap<String, String>>();
	private ResAdapter adapter;
	private ListView reslist;
	private View moreView;
	private ProgressBar resprogressBar;
	/**
	 * The last task started; onCreate always starts one, so it is set before the scroll listener
	 * can read it.
	 */
	private ResListTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		ExitManager.getInstance().addActivity(this);
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String title = getString(R.string.title_activity_res_list);
		String param = null;
		for (int i = 0; i < types.length; i++) {
			// No break: the last match wins, and since types has no duplicates at most one
			// matches.
			if (types[i].equals(type)) {
				title = names[i];
			}
		}
		// These four types need an extra parameter and set their own title, overriding the loop;
		// an unknown type keeps the default title and sends no parameter.
		if ("search".equals(type)) {
			param = "key";
			title = "搜索:" + intent.getStringExtra("key");
		} else if ("catetory".equals(type)) {
			param = "key";
			title = intent.getStringExtra("title");
		} else if ("prv".equals(type)) {
			param = "diqu";
			title = "地区资源";
		} else if ("zhenti".equals(type)) {
			param = "year";
			title = intent.getStringExtra("year") + "年真题";
		}
		// e.g. type "search" with key "abc" asks "...?p=1&action=search&key=abc" for page 1.
		query = "&action=" + type;
		if (param != null) {
			// param names both the intent extra and the query parameter, so each type must supply
			// that extra; URLEncoder keeps spaces and non-ASCII keys valid in the URL.
			query += "&" + param + "=" + URLEncoder.encode(intent.getStringExtra(param));
		}

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		reslist = (ListView) findViewById(R.id.reslist);
		moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
		// The footer is added before setAdapter, which older ListView versions require; false
		// keeps it from being selected or clicked.
		reslist.addFooterView(moreView, null, false);
		adapter = new ResAdapter(this, resList);
		reslist.setAdapter(adapter);
		reslist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example firstVisibleItem 12 and visibleItemCount 9 give lastItem 20.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at index resList.size(): load the next page when it shows and
				// scrolling has stopped.
				if (lastItem == resList.size() && scrollState == SCROLL_STATE_IDLE
						&& task.getStatus() == AsyncTask.Status.FINISHED) {
					// With 20 rows the footer is at index 20, so lastItem 20 triggers page 2 here;
					// the FINISHED check stops a second request while one is still running.
					loadPage();
				}
			}
		});
		reslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg1 is the row view, whose hidden res_id text carries the map's "id".
				TextView textView = (TextView) arg1.findViewById(R.id.res_id);
				Intent intent = new Intent(ResSearchListActivity.this, ResdetailedActivity.class);
				intent.putExtra("rid", textView.getText().toString());
				startActivity(intent);
			}
		});
		// Loads page 1 at once; later pages only come from the scroll listener.
		loadPage();
	}

	private void loadPage() {
		// Shows the footer while a page loads; loaded hides it again.
		moreView.setVisibility(View.VISIBLE);
		task = new ResListTask();
		task.execute("http://m.gkw-res.example/app/activity/activityHander.ashx?p=" + page + query);
	}

	class ResListTask extends BaseAsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		public ResListTask() {
			super(ResSearchListActivity.this);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... urls) {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			try {
				XMLParser parser = new XMLParser();
				NodeList nl = parser.getDomElement(parser.getXmlFromUrl(urls[0]))
						.getElementsByTagName("PageResult");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Builds the second line of the row from source, readable type, hit count and
					// size.
					String ARTIST = "来源:" + parser.getValue(e, "Res_Source") + " 分类:"
							+ Utils.GetResType(parser.getValue(e, "Res_Type")) + " 下载:"
							+ parser.getValue(e, "Res_Hits") + " 次  大小:"
							+ parser.getValue(e, "Res_Size");
					map.put("id", parser.getValue(e, "Res_ID"));
					map.put("title", parser.getValue(e, "Res_Title"));
					map.put("artist", ARTIST);
					// Keeps the characters at indices 6 to 9 of the upload time.
					map.put("duration", parser.getValue(e, "Res_Up_Time").substring(6, 10));
					map.put("point", parser.getValue(e, "Res_Point"));
					// The thumbnail is chosen by file format, with ".png" appended to the
					// Res_Format value.
					map.put("thumb_url", "http://m.gkw-res.example/skin/img/"
							+ parser.getValue(e, "Res_Format") + ".png");
					rows.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null discards the whole page, even rows parsed before the error.
				return null;
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
			// page advances only after a successful fetch, so a failed page is asked again.
			if (rows != null) {
				resList.addAll(rows);
				adapter.notifyDataSetChanged();
				page++;
			}
			// Runs whether or not the fetch succeeded, so the footer never stays visible.
			loaded();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the spinner and footer are hidden here
			// instead.
			loaded();
		}
	}

	private void loaded() {
		// Hides the initial spinner as well, which matters only after the first page.
		resprogressBar.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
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
