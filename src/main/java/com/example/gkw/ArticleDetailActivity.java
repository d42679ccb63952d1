/*
 * Shows one article in a WebView, fetched as XML from a web service using cid, rid and a move
 * direction. Every load runs a new ArticleDetailTask. onPreExecute cancels it when there is no
 * network, doInBackground downloads the XML text, and onPostExecute parses the Result elements,
 * builds HTML and swaps the loading panel bar_pressed for the content panel content_b. arid is
 * shared state: each result replaces it with the returned articleID, so later previous, next and
 * share actions work from the article now shown. The bottom bar buttons go back, load the previous
 * or next article, share, or reload.
 */
package com.example.gkw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 资源内容详细
 * 
 */
public class ArticleDetailActivity extends BaseActivity {
	/**
	 * Read when results arrive, to decide whether network images are blocked.
	 */
	private SharedPreferences sp;
	// 初始化各个View
	private ImageView bottom_bar_image1;
	private ImageView bottom_bar_image2;
	private ImageView bottom_bar_image3;
	private ImageView bottom_bar_image4;
	private ImageView bottom_bar_image5;
	private LinearLayout bar_pressed;
	private LinearLayout content_b;// 主内容框
	/**
	 * Points to the latest task. A new task is made for every request because an AsyncTask
	 * instance can run only once.
	 */
	private ArticleDetailTask ressTask;
	private Intent intent;
	private String arid;
	private String cid;
	/**
	 * Set from the latest result and used by shareRes. It is null until the first result arrives.
	 */
	private String Title;
	/**
	 * Sent as the move parameter. It is "top" for the first load, and the previous and next
	 * buttons set it before each request.
	 */
	private String move = "top";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		// 获得SharedPreferences对象
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		initData();
	}

	private void initView() {
		// 控件初始化
		bottom_bar_image1 = (ImageView) findViewById(R.id.bottom_article_detail_back);
		bottom_bar_image2 = (ImageView) findViewById(R.id.bottom_bar_download_manager);
		bottom_bar_image3 = (ImageView) findViewById(R.id.bottom_bar_download);
		bottom_bar_image4 = (ImageView) findViewById(R.id.bottom_bar_share);
		bottom_bar_image5 = (ImageView) findViewById(R.id.bottom_bar_more);
	}

	private void initData() {
		// 设置事件
		bottom_bar_image1.setOnClickListener(this);
		bottom_bar_image2.setOnClickListener(this);
		bottom_bar_image3.setOnClickListener(this);
		bottom_bar_image4.setOnClickListener(this);
		bottom_bar_image5.setOnClickListener(this);
		// 接收外部intent传过来的值
		intent = this.getIntent();
		arid = intent.getStringExtra("rid");
		cid = intent.getStringExtra("cid");
		// 链接WebService
		String Url = String
				.format("http://m.exam-res.example/app/activity/ActivityarticleHandler.ashx?mod=getdetail&ac=article&op=base&inajax=1&cid=%1$s&rid=%2$s&move=%3$s",
						cid, arid, move);
		ressTask = new ArticleDetailTask();
		ressTask.execute(Url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_article_detail_back:
			finish();
			break;
		// The button ids do not name their actions: download_manager loads the previous article
		// and download loads the next one.
		case R.id.bottom_bar_download_manager:
			move = "previous";
			Previous();
			break;
		case R.id.bottom_bar_download:
			move = "next";
			Next();
			break;
		case R.id.bottom_bar_share:
			shareRes();
			break;
		// Reloads the current arid with "top" after showing the loading panel. The move field is
		// left unchanged.
		case R.id.bottom_bar_more:
			bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
			content_b = (LinearLayout) findViewById(R.id.content_b);
			content_b.setVisibility(View.GONE);
			bar_pressed.setVisibility(View.VISIBLE);
			// 链接WebService
			String Url = String
					.format("http://m.exam-res.example/app/activity/ActivityarticleHandler.ashx?mod=getdetail&ac=article&op=base&inajax=1&cid=%1$s&rid=%2$s&move=%3$s",
							cid, arid, "top");
			ressTask = new ArticleDetailTask();
			ressTask.execute(Url);
			break;
		}
	}

	private void shareRes() {
		// The share text joins Title and a link built from arid, both taken from the most recent
		// result.
		this.intent = new Intent(Intent.ACTION_SEND);
		this.intent.setType("text/plain");
		this.intent.putExtra(Intent.EXTRA_SUBJECT, Title);
		this.intent.putExtra(Intent.EXTRA_TEXT, Title
				+ "http://www.exam-res.example/news/click/index.aspx?id=" + arid
				+ " (分享自学习资料站Android)");
		this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is titled with the activity's title.
		startActivity(Intent.createChooser(this.intent, getTitle()));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent records each period the screen
		// is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 下一篇处理程序
	 */
	private void Next() {
		// 显示新闻详细标题与内容
		bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		((LinearLayout) findViewById(R.id.content_b)).setVisibility(View.GONE);
		// The loading panel stays visible until onPostExecute switches back to content_b.
		bar_pressed.setVisibility(View.VISIBLE);
		// 链接WebService
		String Url = String
				.format("http://m.exam-res.example/app/activity/ActivityarticleHandler.ashx?mod=getdetail&ac=article&op=base&inajax=1&cid=%1$s&rid=%2$s&move=%3$s",
						cid, arid, move);
		// The request is relative to the current arid, with move set to "next" by onClick.
		ressTask = new ArticleDetailTask();
		ressTask.execute(Url);
	}

	/**
	 * 上一篇处理程序
	 */
	private void Previous() {
		// 显示新闻详细标题与内容
		bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		content_b = (LinearLayout) findViewById(R.id.content_b);
		content_b.setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		// 链接WebService
		String Url = String
				.format("http://m.exam-res.example/app/activity/ActivityarticleHandler.ashx?mod=getdetail&ac=article&op=base&inajax=1&cid=%1$s&rid=%2$s&move=%3$s",
						cid, arid, move);
		ressTask = new ArticleDetailTask();
		// The same request as Next, except that move was set to "previous".
		ressTask.execute(Url);
	}

	/**
	 * 任务类
	 * 
	 */
	private class ArticleDetailTask extends AsyncTask<String, Void, String> {
		private XMLParser parser;
		private WebView wv;
		private WebSettings webSettings;

		/**
		 * 该方法运行在后台线程中，在这里执行后台任务
		 * 
		 * @params 这是输入参数类型，必须和doInBackground方法的形参一致
		 * @return 后台任务的计算结果，必须和onPostExecute方法的形参一致
		 */
		// 运行在后台
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread and returns the raw XML text fetched from the single URL
			// passed to execute.
			parser = new XMLParser();
			return parser.getXmlFromUrl(params[0]);
		}

		/**
		 * 运行在UI线程中，在调用doInBackground之前执行。我们可以在这里做一些初始化工作
		 * 调用cancel方法后doInBackground不会再被执行，而直接进入onCancelled方法。
		 */
		// 运行在UI线程 ，后台运行之前执行。初始化数据
		@Override
		protected void onPreExecute() {
			// 断网处理程序
			if (NetHelper.IsHaveInternet(ArticleDetailActivity.this) == false) {
				Toast.makeText(ArticleDetailActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				// A task cancelled here never reaches onPostExecute, so the panels are left as
				// they were.
				this.cancel(true);
			}
		}

		/**
		 * 该方法运行在UI线程中，doInBackground的返回值将作为参数传递给该方法。 在该方法中我们可以根据参数来更新ui.
		 * 
		 * @param result
		 *            这是输入参数类型，必须和doInBackground方法的返回类型一致
		 * @return 无返回值
		 */
		// 后台运行完成之后被调用，返回结果显示在界面上。显示结果
		@Override
		protected void onPostExecute(String result) {
			parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			// When the text cannot be parsed into a document, a toast is shown and the views are
			// left unchanged.
			if (doc == null) {
				// 给出错误提示
				Toast.makeText(ArticleDetailActivity.this, "没有任何数据",
						Toast.LENGTH_SHORT).show();
				return;
			}
			NodeList nl = doc.getElementsByTagName("Result");
			// looping through all result nodes <Result>
			if (nl.getLength() == 0) // 判断服务端是否有返回值
			{
				Toast.makeText(ArticleDetailActivity.this, "没有任何数据",
						Toast.LENGTH_SHORT).show();
			} else {
				// Every Result element is handled in turn. Each one overwrites Title, arid and the
				// WebView, so the last one is what remains shown.
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);

					Title = parser.getValue(e, "title");
					// Only the first ten characters are kept, so UpdateTime must be at least ten
					// characters long.
					String dtime = parser.getValue(e, "UpdateTime").substring(0,
							10);
					String Content = parser.getValue(e, "Content");
					// The next previous, next, reload or share request uses this returned id.
					arid = parser.getValue(e, "articleID");

					wv = (WebView) findViewById(R.id.res_contents);
					webSettings = wv.getSettings();
					webSettings.setDefaultTextEncodingName("UTF-8");
					// 当手机没有连接WiFi时，不显示图片
					if (sp.getBoolean("set_01", true)
							&& NetHelper.getAPNType(ArticleDetailActivity.this) != 1) {
						// Network images are blocked when preference set_01 is on (true if never
						// set) and getAPNType does not return 1.
						webSettings.setBlockNetworkImage(true);
					}
					// The date and title are escaped with htmlEncode, but Content is inserted
					// unchanged, so its server markup renders as HTML.
					String conten = "<div><span style='background:red'>&nbsp;&nbsp;&nbsp;</span>&nbsp;学习资料站   &nbsp;&nbsp;"
							+ TextUtils.htmlEncode(dtime)
							+ "</div><div  style='border-bottom:2px solid red;padding:10px;font-size:20px'>"
							+ TextUtils.htmlEncode(Title)
							+ "</div><div style='padding-top:10px'>"
							+ Content
							+ "</div>";
					// 解释内容
					wv.loadDataWithBaseURL(null, conten, "text/html", "utf-8",
							null);

					bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
					content_b = (LinearLayout) findViewById(R.id.content_b);
					// The content panel is shown and the loading panel hidden only after the page
					// has been loaded into the WebView.
					content_b.setVisibility(View.VISIBLE);
					bar_pressed.setVisibility(View.GONE);
				}
			}
		}
	}
}
