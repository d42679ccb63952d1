/*
 * Shows one resource's detail screen: an asynchronous XML request fills the resource fields and
 * hidden detail views, while a WebView loads a page for the same id passed in the launching
 * intent. The bottom bar buttons go back, open the download centre, start a download, share, or
 * toggle a popup with favourite and download-log entries. Download and favourite depend on the ID
 * that the XML reply sets, so they refuse to act until the reply has been parsed. A 500 ms timer
 * keeps a badge showing how many entries of the application-wide download map are unfinished, and
 * onDestroy stops it.
 */
package com.example.gkw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.custom.view.CustomToast;
import com.example.db.CollectTakeAdapter;
import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;
import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.util.DownFileCheck;
import com.example.util.DownFileTask;
import com.example.util.GkwApplication;
import com.example.util.ImageLoader;
import com.example.util.NetHelper;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResdetailedActivity extends BaseActivity {
	private ImageView bottom_bar_image1;
	private ImageView bottom_bar_image2;
	private ImageView bottom_bar_image3;
	private ImageView bottom_bar_image4;
	private ImageView bottom_bar_image5;
	/**
	 * Shared by enterDownManager, enterDownLog and sharedResource; sharedResource replaces it with
	 * a new ACTION_SEND intent, which the later navigation calls then retarget with setClass.
	 */
	private Intent intent;
	/**
	 * Reused on each navigation, so putString("g", ...) overwrites the previous value before the
	 * extras are copied into intent.
	 */
	private Bundle bundle;
	private UserInfo userInfo;
	private CollectTakeAdapter collecttakeManager;
	private UserInfoSerializer userinfoserializer;
	private ImageLoader imageLoader;
	private PopupWindow pop;
	private TextView t1;
	private TextView t2;
	private TextView t3;
	
	private WebView webView;
	private ProgressBar resdetail_progressBar;

	/**
	 * These fields stay null until GetResDetail.onPostExecute parses a Result element;
	 * downLoadFile and colletAction read title, formt, ID, Size and Dtime from here.
	 */
	private String formt;
	private String ID;
	private String p;
	private String Dtime;
	private String Size;
	private String title;
	
	private TimerTask task;
	

	/**
	 * The application's download map, shared with the download tasks, which receive it as an
	 * argument; handler only reads it.
	 */
	private Map<String, DownloadFile> fileMap;
	private String sdcardString = "";

	private Timer timer = new Timer();
	/**
	 * Created during activity construction, so its messages run on the main thread and may touch
	 * views; the timer thread only posts to it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TextView down_count = (TextView) findViewById(R.id.down_count);
			int size = 0;
			// Iterates the live map on each tick, so the badge follows whatever the download tasks
			// add.
			Iterator<Map.Entry<String, DownloadFile>> iterator = fileMap
					.entrySet().iterator();
			while (iterator.hasNext()) {

				Map.Entry<String, DownloadFile> entry = iterator.next();
				DownloadFile f = entry.getValue();

				if (f.getDownloadState() != "finished") {
					size++;
				}
			}

			// A count of zero hides the badge; otherwise, for example two unfinished entries, it
			// shows "2".
			if (size == 0) {
				down_count.setVisibility(View.GONE);
			} else {
				down_count.setVisibility(View.VISIBLE);
				down_count.setText(Integer.toString(size));
			}

		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resdetailed);
		// The order matters: initData registers listeners on the views that initView looks up and
		// writes to the title views set up by initTitle.
		initTitle();
		initView();
		initData();
	}

	
	
	  

	private void initView() {
		webView = (WebView) findViewById(R.id.resdetailed_contents);
		resdetail_progressBar = (ProgressBar) findViewById(R.id.resdetail_progressBar);
		resdetail_progressBar.setMax(100);
		
		bottom_bar_image1 = (ImageView) findViewById(R.id.bottom_resdetailed_bak);
		bottom_bar_image2 = (ImageView) findViewById(R.id.bottom_resdetailed_downloading);
		bottom_bar_image3 = (ImageView) findViewById(R.id.bottom_resdetailed_download);
		bottom_bar_image4 = (ImageView) findViewById(R.id.bottom_resdetailed_shared);
		bottom_bar_image5 = (ImageView) findViewById(R.id.bottom_resdetailed_more);
		// The popup content is inflated once here; t1 and t3 get their listeners only when the
		// more button is pressed.
		View view = LayoutInflater.from(this).inflate(
				R.layout.tiku_more_popup, null);
		this.setPopWindow(view);
		t1 = (TextView) view.findViewById(R.id.textView1);
		t2 = (TextView) view.findViewById(R.id.textView2);
		t2.setText("我要报错");
		t3 = (TextView) view.findViewById(R.id.textView3);
	}

	public void setPopWindow(View view) {
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable()); // 设置透明背景
		// With a background drawable set, outside touches and the back key can dismiss the popup.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.tiku_more_AnimationFade);
	}
	
	
	private void initData() {
		
		titleText.setText(R.string.title_activity_resdetailed);
		
		progressImage.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
		intent = new Intent();
		bundle = new Bundle();


		
		progressImage.setOnClickListener(this);
		bottom_bar_image1.setOnClickListener(this);
		bottom_bar_image2.setOnClickListener(this);
		bottom_bar_image3.setOnClickListener(this);
		bottom_bar_image4.setOnClickListener(this);
		
		// Also fills fileMap, sdcardString, userInfo and imageLoader, which the download and
		// detail code use later, so it runs before the request starts.
		String  result =  saveResource();
		
		// The more button's own listener opens the popup and sets its entries' listeners.
		bottom_bar_image5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Each press of the more button replaces the previous listeners on t1 and t3, so
				// they never pile up.
				t1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						colletAction();
					}
				});

				t3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						enterDownLog();
					}
				});
				popDismiss(v);
			}
		});
		
		
		task = new TimerTask() {

			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		};

		// The first run is after 500 ms and it repeats every 500 ms on the timer thread, which
		// only posts to handler. It is scheduled once here and cancelled in onDestroy.
		timer.schedule(task, 500, 500);
	
		// 获取资源详情
		GetResDetail resdetail = new GetResDetail();
		String URL = "http://m.edures.example/app/activity/ActivityResdetailed.ashx?rid=" + result;
		// The request runs asynchronously; until onPostExecute runs, ID and the other detail
		// fields stay null.
		resdetail.execute(URL);
		
		// 设置WebView属性
		setWebViewAttribute();
		// 在WebView内打开链接
		webView.setWebViewClient(new HelloWebViewClient());
		// 设置加载进度条
		webView.setWebChromeClient(new AndroidChromeClient());

		/** 加载服务器上的页面 */
		String WEBURL = "http://apps.edures.example/ActivityCatetory.aspx?id=" + result;
		// The page loads independently of the XML request, using the same rid value.
		webView.loadUrl(WEBURL);
		webView.setVisibility(View.VISIBLE);
		

	}



	
	/**
	 * 初始化下载列表和用户信息，并返回资源ID
	 */

	private String saveResource() {

		fileMap = ((GkwApplication) getApplication()).getFileMap();
		sdcardString = Utils.getSDPath();
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		// May be null; both download paths then show a login prompt instead of starting.
		userInfo = userinfoserializer.getIsRemberUser();
		
		String result = getIntent().getStringExtra("rid");
		
		imageLoader = new ImageLoader(this);

	
		return result;
	}
	

	
	@Override
	public void onClick(View v) {
	
		// The more button is not handled here because it has its own listener.
		switch (v.getId()) {
		case R.id.bottom_resdetailed_bak:
			finish();
			break;
		case R.id.bottom_resdetailed_downloading:
			enterDownManager();
			break;
		case R.id.bottom_resdetailed_download:
			downLoadFile();
			break;
		case R.id.bottom_resdetailed_shared:
			sharedResource();
			break;
		case R.id.progressImage:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	public void downLoadFile() {
		DownHistoryAdapter downManager =new DownHistoryAdapter(this);
		// ID is only set once the detail response has been parsed, and parseInt needs it to be
		// numeric.
		// Before that, or when the detail failed, there is nothing to download.
		if (ID == null) {
			Toast.makeText(this, "没有任何数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// When the check returns false, the user must first confirm a repeat download; otherwise
		// the same request starts directly.
		Boolean b = downManager.ck_DOWN_HISTORY_BY_RESID(Integer.parseInt(ID),0);	// 判断是否已经下载
																					
		if (!b) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage(getString(R.string.btn_reseat_down_tip));
			alertDialog.setPositiveButton(
					getString(R.string.btn_reseat_down),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { // 重新下载一次
							// This repeats the else branch below, so a change to the download
							// request must be made in both places.
							if (userInfo == null) {
								CustomToast.makeText(
										getBaseContext(), "对不起您还没有登录，请登录下载",
										Toast.LENGTH_SHORT).show();
							} else {
								String url = "http://m.edures.example/app/activity/ActivityDown.ashx"
										+ "?action=DownRes&ResID=" + ID;
		
								// The task gets the title and format from the parsed detail plus
								// the shared file map, and is handed to DownFileCheck rather than
								// run here.
								DownFileTask downFileTask = new DownFileTask(
										getApplicationContext(), sdcardString,
										title, formt, url, ID, fileMap,
										0);

								DownFileCheck downfileCheck = new DownFileCheck(
										getApplicationContext(), downFileTask);
	
								// The check request carries the user id, type id as the leve
								// parameter, and a point value fixed at 0.
								String chuserURL = "http://m.edures.example/app/activity/ActivityDown.ashx"
										+ "?action=DownChk&uid="
										+ userInfo.getUserid();
	
								chuserURL = chuserURL + "&leve="
										+ userInfo.getTypeid() + "&point=" + 0;
	
								downfileCheck.execute(chuserURL);
							}
						}
					});

			alertDialog.setNegativeButton(getString(R.string.btn_cancel), null);
			alertDialog.show();
		} else {
			if (userInfo == null) {

				CustomToast.makeText(getBaseContext(), "对不起您还没有登录，请登录下载",
						Toast.LENGTH_SHORT).show();
			} else {
				String url = "http://m.edures.example/app/activity/ActivityDown.ashx"
						+ "?action=DownRes&ResID=" + ID;

				DownFileTask downFileTask = new DownFileTask(
						getApplicationContext(), sdcardString, title, formt,
						url, ID, fileMap, 0);

				DownFileCheck downfileCheck = new DownFileCheck(
						getApplicationContext(), downFileTask);

				String chuserURL = "http://m.edures.example/app/activity/ActivityDown.ashx"
						+ "?action=DownChk&uid=" + userInfo.getUserid();

				chuserURL = chuserURL  + "&leve="
						+ userInfo.getTypeid() + "&point=" + 0;
				
				downfileCheck.execute(chuserURL);
			}
		}
	}
	
	public void popDismiss(View v) {
		// Toggles the popup: a second press of the more button closes it instead of reopening it.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAsDropDown(v, -70, -320);
		}
	}
	
	public void colletAction() {
		// As in downLoadFile: no favourite before the detail has given the resource's ID.
		if (ID == null) {
			Toast.makeText(this, "没有任何数据", Toast.LENGTH_SHORT).show();
			return;
		}
		collecttakeManager = new CollectTakeAdapter(this);
		// A true result is taken to mean the resource is not yet in the favourites, so it is
		// inserted; false shows the already-exists message.
		Boolean isf = collecttakeManager.ck_DOWN_HISTORY_BY_RESID(
				Integer.parseInt(ID), 0);

		if (isf) {

			// The last argument is stored as "0", and Size and Dtime come straight from the XML
			// reply.
			collecttakeManager.insert(title,  
					formt, ID, Size, Dtime, "0");
			Toast.makeText(this, title + "已加入收藏夹",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "该记录已经存在",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void enterDownLog() {
		// The "g" extra selects which list DownManagerActivity opens: "downhistory" here and
		// "down" in enterDownManager.
		bundle.putString("g", "downhistory");

		intent.putExtras(bundle);
		intent.setClass(this, DownManagerActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 分享
	 */
	private void sharedResource() {
		intent = new Intent(Intent.ACTION_SEND);
		// Reads the hidden detail views that onPostExecute filled, so before the reply arrives
		// they hold whatever the layout defines.
		TextView titleView = (TextView) findViewById(R.id.title);
		String Title =titleView.getText().toString();
		TextView residView=(TextView) findViewById(R.id.res_id);
		// This local ID hides the field and comes from the res_id view's text.
		String ID = residView.getText().toString();
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, Title);
		intent.putExtra(Intent.EXTRA_TEXT, Title+"http://www.edures.example/donw/click/index.aspx?id="+ID+" (分享自示例应用Android)");
		// The chooser is titled with the activity's own title.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	

	/**
	 * 进入下载中心
	 */
	private void enterDownManager() {
		bundle.putString("g", "down");

		intent.putExtras(bundle);
		intent.setClass(this, DownManagerActivity.class);
		startActivity(intent);
	}

	

	
	// Setup a new WebChromeClient for starters
	// WebChromeClient：javaScript对话框、设置favicon、加载进度、associated with <input type="file"> 等事件辅助处理。
	class AndroidChromeClient extends WebChromeClient {

		public AndroidChromeClient() {

		}

		// 显示进度到 resdetail_progressBar 上。
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar's maximum was set to 100 in initView, matching the 0–100 range of
			// newProgress; it is hidden once loading completes.
			resdetail_progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				resdetail_progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * 设置WebView属性
	 */
	private void setWebViewAttribute() {
		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		// 隐藏水平滚动条
		webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setBuiltInZoomControls(true);

		// 水平滚动条覆盖在内容上
		webView.setHorizontalScrollbarOverlay(true);

		// 允许访问文件
		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setDatabaseEnabled(true);

		// 启用DOM存储功能
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setGeolocationEnabled(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 设置滚动条样式
	}

	private class HelloWebViewClient extends WebViewClient {
		// WebViewClient：在加载页面的过程中发送的事件监听。（如改变网址，加载失败或应用回退、按键处理）。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 拦截页面跳转事件
			// Only http and https links are loaded inside this WebView; null or other schemes
			// return false, leaving the WebView to handle the URL itself.
			String scheme = url == null ? null : Uri.parse(url).getScheme();
			if (scheme == null
					|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				return false;
			}
			view.loadUrl(url);
			return true;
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

	@Override
	protected void onDestroy() {
		// Stops the 500 ms task so no more badge messages are posted after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	/**
	 * 从网上获取资源
	 * 
	 */

	private class GetResDetail extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urlVer) {
			// Any failure in fetching leaves the result null, which onPostExecute reports as no
			// data.
			String result = null;
			try {
				XMLParser xmlparser = new XMLParser();

				result = xmlparser.getXmlFromUrl(urlVer[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {

			if (!NetHelper.IsHaveInternet(ResdetailedActivity.this)) {
				Toast.makeText(ResdetailedActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				// Once it is cancelled, the framework calls onCancelled instead of onPostExecute,
				// so the title bar is not revealed either.
				cancel(true);
			}
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final String result) {
			
			// There is no catch: a parse failure still propagates, but the finally block shows the
			// title bar first.
			// A failed request (null) or a reply without a Result shows a message and leaves ID unset.
			try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			if (doc == null || doc.getElementsByTagName("Result").getLength() == 0) {
				Toast.makeText(ResdetailedActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
				return;
			}

			NodeList nl = doc.getElementsByTagName("Result");

			// Only the first Result element is read; any further ones are ignored.
			Element e = (Element) nl.item(0);
			formt = parser.getValue(e, "Format");
			String thumu_url = "http://m.edures.example/skin/img/" + formt
						+ ".png";
			String Title = parser.getValue(e, "Title");
			
			ResdetailedActivity.this.title = Title;
			// Setting ID here is what enables downLoadFile and colletAction.
			ResdetailedActivity.this.ID = parser.getValue(e, "ID");
			String Dtime = parser.getValue(e,"Dtime");
			ResdetailedActivity.this.Dtime = Dtime;
			String Size = parser.getValue(e, "Size");
			ResdetailedActivity.this.Size = Size;
			String Source = parser.getValue(e, "Source");
			String Point = parser.getValue(e, "Point");
			p = Point;

			TextView residView=(TextView) findViewById(R.id.res_id);
			TextView titleView = (TextView) findViewById(R.id.title);
			TextView artistView = (TextView) findViewById(R.id.artist);
			TextView durationView = (TextView) findViewById(R.id.duration);
			ImageView thumb_image = (ImageView) findViewById(R.id.list_image);
			TextView pointcountView = (TextView) findViewById(R.id.point_count);
		
			residView.setText(ID); 
			titleView.setText(Title);
			String instruction = "来源：" + Source;
			instruction += "  大小:" + Size;
			instruction += "  下载扣点:" + Point+" 点";
			String pointText;
			// A point value of "0" displays as free; any other, for example "5", displays as "5点".
			if(Point.equals("0")){
				pointText = "免费";
			}else{
				pointText = Point+"点";
			}
			pointcountView.setText(pointText);
			artistView.setText(instruction);
			durationView.setText(Dtime);
			// 加载格式图标
			imageLoader.DisplayImage(thumu_url, thumb_image);
			// Every detail view is hidden after being filled; sharedResource still reads the text
			// of the title and res_id views.
			artistView.setVisibility(View.GONE);
			durationView.setVisibility(View.GONE);
			pointcountView.setVisibility(View.GONE);
			residView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			thumb_image.setVisibility(View.GONE);
			
			} finally{
				// Runs on every path through onPostExecute, including the early no-data return.
				RelativeLayout res_title_bar = (RelativeLayout) findViewById(R.id.res_title_bar);
				res_title_bar.setVisibility(RelativeLayout.VISIBLE);
			}
		}

	}
	
}
