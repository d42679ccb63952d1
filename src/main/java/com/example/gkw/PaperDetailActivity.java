/*
 * Shows one question fetched from the server as XML and lets the user step backward and forward
 * through questions, download the current one, share it, bookmark it or open the download manager.
 * onCreate reads rid, move, ac and sub from the launching intent, fills the url template and runs
 * PaperDetailTask. Its onPostExecute parses the "ques" elements and passes the first one to Init.
 * Init fills the views and refreshes the title, p and Paper_UpdateTime fields that the download,
 * share and collect actions read later. A Timer posts to handler every 500 ms, and handler shows
 * how many downloads in the application-wide file map are unfinished.
 */
package com.example.gkw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaperDetailActivity extends Activity {
	/**
	 * The placeholders are filled in order: %1$s is ac, %2$s is move and %3$s is sub. Callers
	 * append &rid= and, when stepping, &p=. For example, ac "group", move "next" and sub "1" give
	 * ac=group, move=next and sub=1 in the query.
	 */
	private static String url = "http://m.gkwapp.example/app/activity/ActivityTKHander.ashx?mod=getdetail&ac=%1$s&op=base"
			+ "&inajax=1&move=%2$s&sub=%3$s";

	private String title;
	private String Paper_UpdateTime;
	private String instruction;
	private ImageLoader imageLoader;
	/**
	 * p is the id of the item on screen, and Init replaces it with the server's paperID. rid is
	 * the id sent as &rid. move is the direction sent to the server and also picks which
	 * empty-result toast appears. These defaults are overwritten from intent extras in onCreate.
	 */
	private String p = "", move = "top", ac = "group", rid = "", sub = "1";
	// download
	private ImageView bottom_bar_downLoad_manager, bottom_bar_image3;
	/**
	 * sdcardString is the download directory taken from Utils.getSDPath. formt is the file
	 * extension given to DownFileTask and stored with collected items.
	 */
	private String sdcardString = "";
	private String formt = ".doc";
	private UserInfoSerializer userinfoserializer;
	private UserInfo userInfo;
	/**
	 * fileMap is the map held by GkwApplication. It is passed into every DownFileTask, and handler
	 * reads it on the main thread to build the badge count.
	 */
	private Map<String, DownloadFile> fileMap;
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * index is the position in rids and starts at 0. It only moves when rids was built from a
	 * "more" launch.
	 */
	private int index = 0;
	/**
	 * rids is set only in the "more" branch of onCreate and stays null otherwise. In that case the
	 * arrow buttons skip the local bounds checks and leave direction to the server's move
	 * parameter.
	 */
	private String[] rids;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_detail);
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		userInfo = userinfoserializer.getIsRemberUser();
		TextView titleText = (TextView) findViewById(R.id.titleText);
		String s = getString(R.string.title_activity_paper_detail);
		titleText.setText(s);
		View view = LayoutInflater.from(this).inflate(
				R.layout.tiku_more_popup, null);
		// The task runs on the Timer's own thread, so it only posts a message, and handler touches
		// the views on the main thread.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first run is after 500 ms, then it repeats every 500 ms until onDestroy cancels the
		// timer.
		timer.schedule(task, 500, 500);

		// 获取已下载文件列表
		fileMap = ((GkwApplication) getApplication()).getFileMap();
		sdcardString = Utils.getSDPath();

		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView bottom_bar_image1 = (ImageView) findViewById(R.id.bottom_parper_detail_back);
		bottom_bar_image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 绑定bottom
		bottom_bar_downLoad_manager = (ImageView) findViewById(R.id.bottom_bar_downLoad_manager);
		// Steps back one item. With rids at index 0, it shows a toast and returns without a
		// request. Otherwise it decrements index and points rid and p at that id. For example,
		// with rids {"12","15","20"} and index 1, index becomes 0 and rid 12 is requested. Without
		// rids, rid and p keep the shown item and the server resolves move=previous.
		bottom_bar_downLoad_manager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rids != null) {
					if (rids.length > 0) {
						if (index <= 0) {
							Toast.makeText(PaperDetailActivity.this,
									"已经是第一道试题", Toast.LENGTH_LONG).show();
							return;
						}
						index = index - 1;
						rid = p = rids[index];

					}
				}
				move = "previous";
				Previous();
			}
		});

		bottom_bar_image3 = (ImageView) findViewById(R.id.bottom_bar_image3);
		// Mirrors the back button. It returns at index rids.length - 1, so with three ids it stops
		// at index 2.
		bottom_bar_image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rids != null) {
					if (rids.length > 0) {
						if (index >= rids.length - 1) {
							Toast.makeText(PaperDetailActivity.this,
									"已经是最后一道试题", Toast.LENGTH_LONG).show();
							return;
						}
						index = index + 1;
						rid = p = rids[index];

					}
				}
				move = "next";
				Next();
			}
		});

		// 绑定bottom
		ImageView bottom_bar_image4 = (ImageView) findViewById(R.id.bottom_bar_image4);
		// Integer.parseInt requires p to be a numeric id, or it throws NumberFormatException. When
		// the history check returns false, a confirmation dialog comes first. When it returns
		// true, the download starts at once. Both paths need a logged-in user.
		bottom_bar_image4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownHistoryAdapter downManager = new DownHistoryAdapter(
						PaperDetailActivity.this);
				Boolean b = downManager.ck_DOWN_HISTORY_BY_RESID(
						Integer.parseInt(p), 1);

				if (!b) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							PaperDetailActivity.this);
					alertDialog.setTitle("提示");
					alertDialog.setMessage(getString(R.string.btn_reseat_down_tip));

					alertDialog.setPositiveButton(
							getString(R.string.btn_reseat_down),
							new DialogInterface.OnClickListener() {
								private String CHUSERURL;
								private String DOWN_LOAD;

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// userInfo is read only once in onCreate, so a login made
									// after this screen opened is not seen here.
									if (userInfo == null) {
										CustomToast.makeText(
												getApplicationContext(),
												"对不起您还没有登录，请登录后下载", Toast.LENGTH_SHORT)
												.show();
									} else {
										String url = "http://m.gkwapp.example/app/activity/ActivityDown.ashx?action=DownPaper"
												+ "&ResID=" + p;
										Log.i(DOWN_LOAD, url);
										// The DownFileTask is not executed here. It is handed to
										// DownFileCheck, which is executed with a check request
										// carrying the user id, type id and point 0.
										DownFileTask downFileTask = new DownFileTask(
												getApplicationContext(),
												sdcardString, title
														+ "(www.tikuapp.example_无忧题库)",
												formt, url, p, fileMap, 1);
										DownFileCheck downfileCheck = new DownFileCheck(
												getApplicationContext(),
												downFileTask);
										String chuserURL = "http://m.gkwapp.example/app/activity/ActivityDown.ashx?action=DownChk&uid="
												+ userInfo.getUserid();
										chuserURL = chuserURL
												+ "&leve="
												+ userInfo.getTypeid()
												+ "&point=" + 0;
										Log.i(CHUSERURL, chuserURL);
										downfileCheck.execute(chuserURL);
									}
								}

							});
					alertDialog.setNegativeButton(
							getString(R.string.btn_cancel), null);
					alertDialog.show();
				} else {
					if (userInfo == null) {
						Toast.makeText(getApplicationContext(),
								"对不起您还没有登录，请登录下载", Toast.LENGTH_SHORT).show();
					} else {
						// Builds the same download and check request as the dialog's positive
						// button, without asking first.
						String url = "http://m.gkwapp.example/app/activity/ActivityDown.ashx?action=DownPaper"
								+ "&ResID=" + p;
						DownFileTask downFileTask = new DownFileTask(
								getApplicationContext(), sdcardString, title
										+ "(www.tikuapp.example_无忧题库)", formt, url, p,
								fileMap, 1);
						DownFileCheck downfileCheck = new DownFileCheck(
								getApplicationContext(), downFileTask);
						String chuserURL = "http://m.gkwapp.example/app/activity/ActivityDown.ashx?action=DownChk&uid="
								+ userInfo.getUserid();
						chuserURL = chuserURL + "&leve=" + userInfo.getTypeid()
								+ "&point=" + 0;
						downfileCheck.execute(chuserURL);
					}
				}

			}
		});
		ImageView bottom_bar_image5 = (ImageView) findViewById(R.id.bottom_bar_image5);
		bottom_bar_image5.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// A new PopupWindow is built on every click around the one view inflated in
				// onCreate, so the listeners on t1, t2 and t3 are set again each time.
				final PopupWindow pop = new PopupWindow(view,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						false);
				// A background drawable is set so that touches outside the popup can dismiss it,
				// since older PopupWindow versions ignore outside touches without one.
				pop.setBackgroundDrawable(new BitmapDrawable()); // 设置显示背景
				pop.setOutsideTouchable(true);
				pop.setFocusable(true); // 设置可以获取到焦点
				pop.setAnimationStyle(R.style.tiku_more_AnimationFade);
				TextView t2 = (TextView) view.findViewById(R.id.textView2);
				t2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						// Shares plain text made of the title followed by a link that carries p as
						// PaperId. FLAG_ACTIVITY_NEW_TASK is set on the intent before the chooser
						// is built around it.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.putExtra(
								Intent.EXTRA_TEXT,
								title
										+ "http://tiku.gkwapp.example/"
										+ "home.aspx?mod=showpaper&ac=base&op=base&PaperId="
										+ p + " (分享自高考资源网Android)");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent,
								getTitle()));
					}
				});

				TextView t1 = (TextView) view.findViewById(R.id.textView1);

				t1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inserts only when the check returns true, and otherwise reports that the
						// record exists. The stored title, formt, p, Paper_UpdateTime and
						// instruction are the values left by the last Init.
						CollectTakeAdapter collecttakeManager = new CollectTakeAdapter(
								PaperDetailActivity.this);
						Boolean b = collecttakeManager
								.ck_DOWN_HISTORY_BY_RESID(Integer
										.parseInt(p), 1);
						if (b) {
							collecttakeManager.insert(title, formt, p,
									Paper_UpdateTime, instruction, "1");
							Toast.makeText(PaperDetailActivity.this, title
									+ "已加入收藏夹", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PaperDetailActivity.this, "该记录已经存在",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				TextView t3 = (TextView) view.findViewById(R.id.textView3);
				t3.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Opens DownManagerActivity with the extra "g" set to "downhistory".
						bundle.putString("g", "downhistory");
						intent.putExtras(bundle);
						intent.setClass(PaperDetailActivity.this,
								DownManagerActivity.class);
						startActivity(intent);
					}
				});
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v, -70, -320);
				}
			}
		});

		imageLoader = new ImageLoader(this);
		// 读取传入的参数
		Intent intent = getIntent();
		// move must be present in the intent, because equals is called on it. "no" makes both
		// arrow buttons unclickable. "more" means the rid extra is a comma list with a trailing
		// comma. For example, "12,15,20," loses its last character and splits into
		// {"12","15","20"}, and 12 is shown first.
		rid = p = intent.getStringExtra("rid");
		move = intent.getStringExtra("move");
		ac = intent.getStringExtra("ac");
		sub = intent.getStringExtra("sub");
		if (move.equals("no")) {
			bottom_bar_image3.setClickable(false);
			bottom_bar_downLoad_manager.setClickable(false);
		} else if (move.equals("more")) {
			String rs = intent.getStringExtra("rid");
			rids = rs.substring(0, rs.length() - 1).split(",");
			rid = p = rids[index];
		}
		// The first request carries only &rid and no &p. In the "more" case, move is still "more"
		// here.
		String Url = String.format(url, ac, move, sub) + "&rid=" + rid;
		PaperDetailTask ressTask = new PaperDetailTask();
		ressTask.execute(Url);
	}

	// 统计用
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent session tracking expects onResume and onPause to be called in pairs for
		// each activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further badge messages after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Hides the content and title bar and shows the bar_pressed progress view, which Init
	 * reverses. The direction comes only from move, which the click handler sets just before.
	 */
	private void Next() {
		LinearLayout bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		RelativeLayout res_title_bar = (RelativeLayout) findViewById(R.id.res_title_bar);
		LinearLayout content_b = (LinearLayout) findViewById(R.id.content_b);
		content_b.setVisibility(View.GONE);
		res_title_bar.setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		String Url = String.format(url, ac, move, sub) + "&rid=" + rid + "&p="
				+ p;
		PaperDetailTask ressTask = new PaperDetailTask();
		ressTask.execute(Url);
	}

	/**
	 * Identical to Next. The server tells the two apart only by the move value ("previous" or
	 * "next") set by the caller.
	 */
	private void Previous() {
		LinearLayout bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		RelativeLayout res_title_bar = (RelativeLayout) findViewById(R.id.res_title_bar);
		LinearLayout content_b = (LinearLayout) findViewById(R.id.content_b);
		content_b.setVisibility(View.GONE);
		res_title_bar.setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		String Url = String.format(url, ac, move, sub) + "&rid=" + rid + "&p="
				+ p;
		PaperDetailTask ressTask = new PaperDetailTask();
		ressTask.execute(Url);
	}

	/**
	 * Fetches the raw XML in the background and parses it and fills the screen on the main thread.
	 */
	private class PaperDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			XMLParser parser = new XMLParser();
			return parser.getXmlFromUrl(params[0]);
		}

		@Override
		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(PaperDetailActivity.this)) {
				Toast.makeText(PaperDetailActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				// Cancelling before doInBackground starts means onPostExecute does not run, so
				// nothing is parsed.
				this.cancel(true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser parser = new XMLParser();
			ArrayList<HashMap<String, String>> quesList = new ArrayList<HashMap<String, String>>();
			Document doc = parser.getDomElement(result);
			if (doc != null) {
				// Every "ques" element is collected into a map, but only the first one is
				// displayed.
				NodeList nl = doc.getElementsByTagName("ques");
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					// Every item uses the same fixed thumbnail address.
					String thumu_url = "http://m.gkwapp.example/skin/img/doc.png";
					String title = parser.getValue(e, "title");
					String paperID = parser.getValue(e, "paperID");
					String Paper_Memo = parser.getValue(e, "Paper_Memo");
					String QuesAnswer = parser.getValue(e, "QuesAnswer");
					String Paper_UpdateTime = parser.getValue(e,
							"Paper_UpdateTime");
					String Knowledge = parser.getValue(e, "Knowledge");
					String leve = parser.getValue(e, "leve");
					String typeName = parser.getValue(e, "typeName");

					map.put("Res_ID", paperID);
					map.put("title", title);
					map.put("Paper_Memo", Paper_Memo);
					map.put("QuesAnswer", QuesAnswer);
					map.put("Paper_UpdateTime", Paper_UpdateTime);
					map.put("Knowledge", Knowledge);
					map.put("leve", leve);
					map.put("typeName", typeName);
					map.put("thumu_url", thumu_url);
					quesList.add(map);
				}
				count = quesList.size();
				// An empty list makes get(0) throw, and that exception serves as the no-result
				// signal. The toast is chosen by move: "top" means the first load found nothing,
				// "next" means the end was reached and "previous" means the start was reached.
				try {
					HashMap<String, String> map = quesList.get(0);
					Init(map);
				} catch (IndexOutOfBoundsException e) {
					if ("top".equals(move)) {
						Toast.makeText(PaperDetailActivity.this,
								"没有试题,请等待编辑审核。", Toast.LENGTH_LONG).show();
					}
					if (move == "next") {
						Toast.makeText(PaperDetailActivity.this, "已经是最后一道试题",
								Toast.LENGTH_LONG).show();
					}
					if (move == "previous") {
						Toast.makeText(PaperDetailActivity.this, "已经是第一道试题",
								Toast.LENGTH_LONG).show();
					}
					e.printStackTrace();
				}
			}
		}
	}

	// 用返回的数据填充界面
	private void Init(HashMap<String, String> map) {
		String thumu_url = "http://m.gkwapp.example/skin/img/doc.png";
		title = map.get("title");
		String paperID = map.get("Res_ID");
		// p takes the server's id for the shown item, so the next Next or Previous sends it as &p.
		// rid is not updated here.
		p = paperID;
		String Paper_Memo = map.get("Paper_Memo");
		String QuesAnswer = map.get("QuesAnswer");
		Paper_UpdateTime = map.get("Paper_UpdateTime");
		String Knowledge = map.get("Knowledge");
		String leve = map.get("leve");
		String typeName = map.get("typeName");

		TextView residView = (TextView) findViewById(R.id.paper_detail_id);
		TextView titleView = (TextView) findViewById(R.id.paper_detail_title);
		TextView artistView = (TextView) findViewById(R.id.paper_detail_artist);
		TextView durationView = (TextView) findViewById(R.id.paper_detail_duration);
		ImageView thumb_image = (ImageView) findViewById(R.id.list_image);
		WebView wv = (WebView) findViewById(R.id.res_contents);
		RatingBar RatingBar_Small = (RatingBar) findViewById(R.id.ratingbar_Small);
		// An empty level becomes "0" so that parseFloat does not throw. For example, "3" gives a
		// rating of 3.
		if ("".equals(leve)) {
			leve = "0";
		}
		RatingBar_Small.setRating(Float.parseFloat(leve));
		residView.setText(paperID);
		titleView.setText(title);
		instruction = "题型：" + typeName;
		instruction += "  知识点:" + Knowledge;
		artistView.setText(instruction);
		durationView.setText(Paper_UpdateTime);
		// 缩图
		imageLoader.DisplayImage(thumu_url, thumb_image);
		// 内容
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// Builds the HTML body: the question memo, then a red answer heading, then the answer
		// inside a div.
		String conten = Paper_Memo
				+ "<br><p style='font:14px;color:red'>【参考答案】"
				+ "</p><div >" + QuesAnswer + "</div>";
		wv.loadDataWithBaseURL(null, conten, "text/html", "utf-8", null);
		// 完成后隐藏状态
		LinearLayout bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		RelativeLayout res_title_bar = (RelativeLayout) findViewById(R.id.res_title_bar);
		LinearLayout content_b = (LinearLayout) findViewById(R.id.content_b);
		// Restores the content and title bar that Next and Previous hid, and hides the progress
		// view.
		content_b.setVisibility(View.VISIBLE);
		res_title_bar.setVisibility(View.VISIBLE);
		bar_pressed.setVisibility(View.GONE);

	}

	// 如果有正在下载的任务,就显示任务数
	Handler handler = new Handler() {
		// Counts the entries in fileMap whose state is not "finished". For example, three entries
		// with one finished show "2". A count of zero hides the badge.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextView down_count = (TextView) findViewById(R.id.down_count);
			DownloadFile f = null;
			int size = 0;
			for (Map.Entry<String, DownloadFile> entry : fileMap
					.entrySet()) {
				f = entry.getValue();
				if (f.getDownloadState() != "finished") {
					size++;
				}
			}
			if (size == 0) {
				down_count.setVisibility(View.GONE);
			} else {
				down_count.setVisibility(View.VISIBLE);
				down_count.setText(Integer.toString(size));
			}
		}
	};
}
