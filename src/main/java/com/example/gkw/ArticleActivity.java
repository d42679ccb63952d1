/*
 * Shows a list of articles fetched as XML in the background. onCreate wires an empty list to a
 * SimpleAdapter and starts ArticleTask; doInBackground parses each Result element into a map and
 * onPostExecute appends the maps and refreshes the adapter. Tapping a row passes that row's
 * articleID and cid on to ArticleDetailActivity. Only the first page is requested; no further
 * pages load.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.base.BaseAsyncTask;
import com.example.util.ExitManager;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 高考动态: the site's articles, title and date each; a tap opens the article.
 */
public class ArticleActivity extends Activity {
	/**
	 * Shared by reference with the SimpleAdapter, so addAll followed by notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	private ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private ProgressBar articleprogressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		ExitManager.getInstance().addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.title_activity_article);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		articleprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
		ListView articlelist = (ListView) findViewById(R.id.articlelist);
		// Maps "title" to the first line and "date" to the second line of the platform two-line
		// row.
		adapter = new SimpleAdapter(this, articles, android.R.layout.simple_list_item_2,
				new String[] { "title", "date" }, new int[] { android.R.id.text1, android.R.id.text2 });
		articlelist.setAdapter(adapter);
		articlelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(ArticleActivity.this, ArticleDetailActivity.class);
				// Passed under the key "rid", which ArticleDetailActivity reads.
				intent.putExtra("rid", articles.get(arg2).get("articleID"));
				intent.putExtra("cid", articles.get(arg2).get("cid"));
				startActivity(intent);
			}
		});
		new ArticleTask().execute("http://m.gkw-res.example/app/activity/ActivityarticleHandler.ashx?mod=getlist&p=1");
	}

	class ArticleTask extends BaseAsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		public ArticleTask() {
			super(ArticleActivity.this);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... urls) {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// Any exception ends the loop but still returns the rows parsed so far, so a bad
			// element truncates the list instead of emptying it.
			try {
				XMLParser parser = new XMLParser();
				NodeList nl = parser.getDomElement(parser.getXmlFromUrl(urls[0]))
						.getElementsByTagName("Result");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("articleID", parser.getValue(e, "articleID"));
					map.put("cid", parser.getValue(e, "cid"));
					map.put("title", parser.getValue(e, "title"));
					// Keeps the first ten characters of UpdateTime; a value shorter than ten
					// throws and stops parsing at that element.
					map.put("date", parser.getValue(e, "UpdateTime").substring(0, 10));
					rows.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
			// Runs on the UI thread, which is the only place the shared list is changed.
			articles.addAll(rows);
			adapter.notifyDataSetChanged();
			articleprogressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			// Hides the progress bar when the task is cancelled, because onPostExecute does not
			// run then.
			articleprogressBar.setVisibility(View.GONE);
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
