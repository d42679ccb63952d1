package com.example.gkw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.TabGroupActivity;
import com.example.file.adapter.ResAdapter;
import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Paged resource list for one grade. Page 1 loads on create, and each later page loads when the
 * list is scrolled to its loading footer.
 */
public class GradeActivity extends TabGroupActivity {
	private ArrayList<HashMap<String, String>> resList;
	private Handler handler = new Handler();
	private int page = 1;
	private int subidIndex = 1;
	private View moreView;
	private int lastItem;
	private int count;
	private int SelectId = 0;
	// True from a scroll's request of the next page until that load ends, so the page is asked once.
	private boolean loading;
	static final String KEY_ID = "id";
	static final String KEY_THUMB_URL = "thumb_url";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_POINT = "point";
	static final String KEY_SONG = "song"; 
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		MobclickAgent.onKillProcess(getApplicationContext());
		ExitManager.getInstance().addActivity(this);
		// 读取传入的年级编号和标题
		Intent intent = getIntent();
		// "g" must parse as an int (see subidIndex below). "name" becomes the title.
		String result = intent.getStringExtra("g");
		String name = intent.getStringExtra("name");
		TextView titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setText(name);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.TOP, 0, 0);
				}

			}
		});

		// A log-only thread policy; run() fetches its page on a worker thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		// Leaked SQLite objects kill the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		subidIndex = Integer.parseInt(result);
		resList = new ArrayList<HashMap<String, String>>();
		resprogressBar = (ProgressBar) this
				.findViewById(R.id.articleprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		// The handler was created on the main thread, so run() executes there about 100 ms later.
		handler.postDelayed(new PageLoader(subidIndex, 1), 100);
	}

	private ProgressBar resprogressBar = null;

	/**
	 * position is the grade number and curIndex is the page number. The constructor runs on the
	 * caller's thread and shows the footer straight away.
	 * The handler runs run() twice on the main thread: first it starts the page's fetch on a worker
	 * thread, which then posts it again with the reply in xml.
	 */
	public class PageLoader implements Runnable {
		int position;
		int curIndex;
		boolean fetched;
		String xml;

		PageLoader(int _position, int _curIndex) {
			position = _position;
			curIndex = _curIndex;
			ListView gd = (ListView) GradeActivity.this.findViewById(R.id.reslist);
			// The footer is inflated and added only once. Later pages re-show the saved moreView.
			if (gd.getFooterViewsCount() == 0) {
				LayoutInflater inflater = GradeActivity.this
						.getLayoutInflater();
				moreView = inflater.inflate(R.layout.list_res_loading, null);
				gd.addFooterView(moreView);
			} else {
				moreView.setVisibility(View.VISIBLE);
			}
		}

		public void run() {
			// Dropped when another screen has taken this one's place before its page came in.
			if (GradeActivity.this.findViewById(R.id.reslist) == null) {
				return;
			}
			boolean fetching = false;
			try {
				// 判断是否有网络
				if (NetHelper.IsHaveInternet(GradeActivity.this) == false) {
					Toast.makeText(GradeActivity.this,
							"当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
					return;
				}
				XMLParser parser = new XMLParser();
				String thumu_url = "";
				String Res_Source = "";
				String Res_Type = "";
				String Res_Hits = "";
				String ARTIST = "";
				String dTime = "";
				String URL = "http://m.resource-site.example/app/activity/activityHander.ashx?p=" + curIndex
						+ "&action=grade";
				// Grade 3, page 2 gives "...?p=2&action=grade&g=3".
				URL += "&g=" + position;
				ListView gd = (ListView) GradeActivity.this.findViewById(R.id.reslist);
				if (!fetched) {
					fetching = true;
					final String url = URL;
					new Thread() {
						public void run() {
							xml = new XMLParser().getXmlFromUrl(url);
							fetched = true;
							handler.post(PageLoader.this);
						}
					}.start();
					return;
				}
				Document doc = parser.getDomElement(xml);
				// A failed request gives no document; the same page is asked again next time.
				if (doc == null) {
					Toast.makeText(GradeActivity.this,
							"当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
					return;
				}
				NodeList nl = doc.getElementsByTagName("PageResult");
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					thumu_url = "http://m.resource-site.example/skin/img/"
							+ parser.getValue(e, "Res_Format") + ".png";
					Res_Source = "来源:" + parser.getValue(e, "Res_Source");
					Res_Type = "分类:" + Utils.GetResType(parser.getValue(e, "Res_Type"));
					Res_Hits = "下载:" + parser.getValue(e, "Res_Hits") + "次";
					dTime = parser.getValue(e, "Res_Up_Time");
					// Res_Up_Time needs at least 10 characters. Only indexes 6 through 9 are kept.
					dTime = dTime.substring(6, 10);
					ARTIST = Res_Source + " " + Res_Type + " " + Res_Hits
							+ "  大小:" + parser.getValue(e, "Res_Size");
					// adding each child node to HashMap key => value
					map.put(KEY_ID, parser.getValue(e, "Res_ID"));
					map.put(KEY_TITLE, parser.getValue(e, "Res_Title"));
					map.put(KEY_ARTIST, ARTIST);
					map.put(KEY_DURATION, dTime);
					map.put(KEY_POINT, parser.getValue(e, "Res_Point"));
					map.put(KEY_THUMB_URL, thumu_url);
					// adding HashList to ArrayList
					resList.add(map);
				}
				// resList keeps growing across pages, so count is the total number of rows
				// loaded so far. onScrollStateChanged compares lastItem with it.
				count = resList.size();
				ResAdapter adapter = new ResAdapter(GradeActivity.this, resList);
				// A fresh adapter over the whole list is set for every page.
				// setSelection(SelectId) then restores the first visible row on later pages.
				gd.setAdapter(adapter);
				gd.setVisibility(View.VISIBLE);
				// Registered on the first page only, so one scroll listener serves every later
				// page.
				if (curIndex == 1) {
					gd.setOnScrollListener(new PageScrollListener());
				} else {
					gd.setSelection(SelectId);
					adapter.notifyDataSetChanged();
				}
				// Reached only after a successful load. The offline and failed returns skip it, so
				// the same page is requested again next time.
				page++;
				gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						TextView textView = (TextView) arg1
								.findViewById(R.id.res_id);
						String res_id = (String) textView.getText();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						bundle.putString("rid", res_id);

						intent.putExtras(bundle);

						intent.setClass(GradeActivity.this.getParent(),
								ResdetailedActivity.class);

						startActivity(intent);
					}
				});

			} finally {
				// Runs even after the offline return, not while the page is being fetched. It
				// hides the full-screen spinner on page 1 and the footer on later pages.
				if (!fetching) {
					loading = false;
					if (curIndex == 1) {
						resprogressBar = (ProgressBar) GradeActivity.this
								.findViewById(R.id.articleprogressBar);
						resprogressBar.setVisibility(View.GONE);
					} else {
						moreView.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	private class PageScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible row. The footer sits at index count, e.g. 20 rows plus the
			// footer puts the last visible index at 20 when the footer shows.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Loads the next page only when the footer is visible and scrolling has stopped.
			if (!loading && lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loading = true;
				moreView.setVisibility(View.VISIBLE);
				handler.postDelayed(new PageLoader(subidIndex, page), 100);
			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
