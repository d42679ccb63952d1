/*
 * Runs a home screen with an image carousel filled from a web service and three grids of shortcuts
 * that open list, search, article or lesson screens. onCreate calls initWidget, which starts a
 * JSON download; when it finishes, the result fills mData and one ImageView and one indicator dot
 * are made per item. It then calls initView and initData, which bind the grids and their tap
 * handlers. Each carousel page starts its own bitmap download when the pager creates it, and the
 * first bitmap to arrive starts loopPlay, which re-posts itself every 3000 ms. mData,
 * mImageViewList and mViewList stay parallel by page position, and the grid tap handlers write
 * into the shared intent and bundle fields before starting an activity.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.db.HomeKeywordAdapter;
import com.example.file.mode.WebServiceItem;
import com.example.util.ExitManager;
import com.example.util.Utils;
import com.example.util.WidgetControllerUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends Activity{

	private LinearLayout ll;
	/*标题*/
	private RelativeLayout home_top_bar;
	/**
	 * gridView shows the four category cells, gridView1 the keyword cells and gridView3 the twelve
	 * resource-type cells; each has its own click handler in initData.
	 */
	private GridView  gridView,gridView1,gridView3;
	// 下面是一些需要用到组件
	private Intent intent;
	private Bundle bundle;
	/**
	 * Reassigned by each getAdapter method. Each adapter keeps the list it was given, so after
	 * initData this field holds only the list from getAdapter2.
	 */
	private List<HashMap<String, Object>> data;

	private RelativeLayout week_layout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// 杀死进程后同时统计用户的本次使用时长
		MobclickAgent.onKillProcess(getApplicationContext());
		ExitManager.getInstance().addActivity(this);
		// initWidget must run first because it creates the lists, handler and pager adapter that
		// the download's onPostExecute uses. initView must run before initData, which reads the
		// grids and intent that initView sets.
		this.initWidget();
		initView();
		initData();
	}

	/**
	 * 初始化组件函数
	 */
	private void initWidget() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mArticleTitle = (TextView) findViewById(R.id.article_title);
		mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
		mHandler = new Handler();

		mData = new ArrayList<WebServiceItem>();
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		adapter = new MyPagerAdapter();
		// 获取数据
		loadData();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	private void loadData() {
		// A null ImageView together with SERVER_ADDRESS puts DownLoad in list mode: it fetches the
		// item JSON rather than a bitmap.
		new DownLoad(null).execute(SERVER_ADDRESS);
	}
	private void initView() {
		intent=new Intent();
		bundle=new Bundle();

		gridView = (GridView) findViewById(R.id.gridView);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView3 = (GridView) findViewById(R.id.gridView3);
		home_top_bar=(RelativeLayout)findViewById(R.id.home_top_bar);
	}
	private void initData() {
		gridView.setAdapter(getAdapter());
		gridView1.setAdapter(getAdapter1());
		gridView3.setAdapter(getAdapter2());
		gridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				enterListActivity(arg2);
			}
		});
		gridView1.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				enterResSearchList(arg1);
			}
		});
		gridView3.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					enterResSearchListActivity(arg2);

			}
		});

		home_top_bar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				intent.setClass(getParent(), ResSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Grid position i matches index i of the arrays in getAdapter2. For example, tapping position
	 * 3 sends type "qimo". A position outside 0 to 11 keeps the initial "yuanchuang".
	 */
	public void enterResSearchListActivity(int arg2){
		String tp="yuanchuang";
		switch(arg2){
			case 0:
				tp="yuanchuang";
				break;
			case 1:
				tp="shoufa";
				break;
			case 2:
				tp="mxyk";
				break;
			case 3:
				tp="qimo";
				break;
			case 4:
				tp="mxlk";
				break;
			case 5:
				tp="xyks";
				break;
			case 6:
				tp="gkmn";
				break;
			case 7:
				tp="gkyc";
				break;
			case 8:
				tp="ylfx";
				break;
			case 9:
				tp="elfx";
				break;
			case 10:
				tp="dycs";
				break;
			case 11:
				tp="jptj";
				break;
			default:
				break;
		}
		// The bundle keeps keys put by earlier taps, and putExtras copies all of them into the
		// reused intent.
		bundle.putString("type",tp);
		intent.putExtras(bundle);
		intent.setClass(HomeActivity.this,
				ResSearchListActivity.class);
		startActivity(intent);
	}
	public void enterResSearchList(View arg1){
		TextView titleView=(TextView)arg1.findViewById(R.id.textView);
		String title=titleView.getText().toString();
		// Removes every '#', so a cell reading "#abc#" sends key "abc".
		title=title.replace("#", "");
		bundle.putString("type","search");
		bundle.putString("key", title);
		intent.putExtras(bundle);
		intent.setClass(HomeActivity.this, ResSearchListActivity.class);
		startActivity(intent);
	}
	public void enterListActivity(int arg2){
		// Positions follow the labels built in getAdapter. Position 1 opens ArticleActivity
		// without adding extras, and any position above 3 starts nothing.
		if(arg2==0){
			bundle.putString("type", "hot");
			intent.putExtras(bundle);
			intent.setClass(HomeActivity.this,
					ResSearchListActivity.class);
			startActivity(intent);
		}
		else if(arg2==1){
			intent.setClass(HomeActivity.this, ArticleActivity.class);
			startActivity(intent);
		}
		else if(arg2==2){
			bundle.putString("type", "jszy");
			intent.putExtras(bundle);
			intent.setClass(HomeActivity.this,
					ResSearchListActivity.class);
			startActivity(intent);
		}
		if(arg2==3){
			bundle.putString("type", "nopoint");
			intent.putExtras(bundle);
			intent.setClass(HomeActivity.this,
					BeikeActivity.class);
			startActivity(intent);
			
		}
	}

	public void onResume() {
		super.onResume();
		/*数据统计：是获取用户的行为数据 start*/
		MobclickAgent.onResume(this);
		/*数据统计：是获取用户的行为数据 end*/
	}
	
	public void onPause() {
		super.onPause();
		/*数据统计：是获取用户的行为数据 start*/
		MobclickAgent.onPause(this);
		/*数据统计：是获取用户的行为数据 end*/
	}

	@Override
	protected void onDestroy() {
		// The carousel reposts itself; it stops with the screen.
		mHandler.removeCallbacks(loopPlay);
		super.onDestroy();
	}
	
	/**
	 * 首页热点列表
	 * 
	 * @return
	 */
	private ListAdapter getAdapter() {
		HashMap<String, Object> map = null;
		data = new ArrayList<HashMap<String, Object>>();
		// The two arrays are parallel and the loop runs over img_list.length. Entry i becomes grid
		// cell i, which enterListActivity maps by index.
		String[] str_list = new String[] { "高考热点", "高考动态", "教师课件","新课标" };
		int[] img_list = new int[] { R.drawable.gaokao_hot,R.drawable.gaokao_dong,
				R.drawable.jiaoshi_kejian ,R.drawable.gaokao_beike};
		for (int i = 0; i < img_list.length; i++) {
			map = new HashMap<String, Object>();
			map.put("image", img_list[i]);
			map.put("name", str_list[i]);
			data.add(map);
		}
		// Binds each map's "image" value to list_image and its "name" value to title in the
		// home_l_t layout.
		return new SimpleAdapter(HomeActivity.this ,
				data, R.layout.home_l_t, new String[] { "image", "name" },
				new int[] { R.id.list_image, R.id.title }

		);
	}
	/**
	 * 首页热搜词
	 * 
	 * @return
	 */
	private ListAdapter getAdapter1() {

		HomeKeywordAdapter homekeyadapter=new HomeKeywordAdapter(this);
	
		// KwordsAdapter reads "name" and "bgimage" from every map, so each map returned here must
		// hold both keys, with bgimage parsable as an int drawable id.
		data = homekeyadapter.GetHomeKeyword();
	
		return new KwordsAdapter(
				HomeActivity.this,
				data
		);
	}

	private ListAdapter getAdapter2() {
		HashMap<String, Object> map = null;
		String[] str_list = new String[] { "原创","首发","名校月考", "期中/期末", 
				"名校联考", "学业考试", "高考模拟","高考预测",
				"一轮复习","专题练习","单元测试", "官方推荐" };
		int[] img_list = new int[] { R.drawable.home_yuanchuang,R.drawable.home_shoufa,
				R.drawable.home_yuekao, R.drawable.home_qizhong,
				R.drawable.home_mingxiao,R.drawable.home_xueye,R.drawable.home_moni,
				R.drawable.home_yuce, R.drawable.home_yilun, 
				R.drawable.home_zhanti, R.drawable.home_danyuanceshi,
				R.drawable.home_guanfang};
		// Gives the background selector for each of the twelve cells, in the same order as
		// str_list and img_list.
		int[] bg_sele =new int[] { R.drawable.home_bg_grid_selector,R.drawable.home_bg_grid_selector,
				 R.drawable.home_bg_grid_selector,R.drawable.home_bottom_grid_selector,
				 R.drawable.home_bg_grid_selector,R.drawable.home_bg_grid_selector,R.drawable.home_bg_grid_selector,
				 R.drawable.home_bottom_grid_selector,R.drawable.home_rigth_grid_selector,R.drawable.home_rigth_grid_selector,
				 R.drawable.home_rigth_grid_selector,R.drawable.home_other_grid_selector};
		data = new ArrayList<HashMap<String, Object>>();
		// Bounded by img_list, so str_list and bg_sele must each have at least as many entries.
		for (int i = 0; i < img_list.length; i++) {
			map = new HashMap<String, Object>();
			map.put("image", img_list[i]);
			map.put("name", str_list[i]);
			map.put("bgimage", bg_sele[i]);
			data.add(map);
		}

		return new AppsAdapter(
				HomeActivity.this, data);
	}
	

	
	/**
	 * Grid adapter for gridView3. Each map must hold "name", "image" and "bgimage", the last two
	 * being drawable ids that getView resolves.
	 */
	private class AppsAdapter extends BaseAdapter {
	    private Activity activity;
	    private List<HashMap<String, Object>> data;
	    private LayoutInflater inflater = null;

	    public AppsAdapter(Activity a, List<HashMap<String, Object>> d) {
	        activity = a;
	        data = d;
	        inflater = (LayoutInflater) activity
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public final int getCount() {
	        return data.size();
	    }

	    @Override
	    public final Object getItem(int position) {
	        return data.get(position);
	    }

	    @Override
	    public final long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	        View vi = view;
	        // Reuses the recycled cell when the grid passes one in and inflates home_l_p only when
	        // it is null. Every field is set again below, so no value carries over from an earlier
	        // position.
	        if (view == null)
	            vi = inflater.inflate(R.layout.home_l_p, null);
	        LinearLayout linearLayout = (LinearLayout) vi.findViewById(R.id.home_bgview);
	        TextView title = (TextView) vi.findViewById(R.id.textView);
	        ImageView image = (ImageView) vi.findViewById(R.id.imageView);

	        HashMap<String, Object> item = data.get(position);

	        title.setText(item.get("name").toString());
	        // The id is stored as an Integer in the map, so it goes through toString and parseInt
	        // before being looked up as a drawable.
	        image.setImageDrawable(getResources().getDrawable(Integer.parseInt(item.get("image").toString())));
	        linearLayout.setBackgroundDrawable(getResources().getDrawable(Integer.parseInt(item.get("bgimage").toString())));
	        return vi;
	    }
	}
	
	/**
	 * Grid adapter for the keyword cells. It works like AppsAdapter but inflates home_l_b and sets
	 * only the title and background.
	 */
	private class KwordsAdapter extends BaseAdapter {
	    private Activity activity;
	    private List<HashMap<String, Object>> data;
	    private LayoutInflater inflater = null;

	    public KwordsAdapter(Activity a, List<HashMap<String, Object>> d) {
	        activity = a;
	        data = d;
	        inflater = (LayoutInflater) activity
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public final int getCount() {
	        return data.size();
	    }

	    @Override
	    public final Object getItem(int position) {
	        return data.get(position);
	    }

	    @Override
	    public final long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	        View vi = view;
	        if (view == null)
	            vi = inflater.inflate(R.layout.home_l_b, null);
	        LinearLayout linearLayout = (LinearLayout) vi.findViewById(R.id.home_bgview);
	        TextView title = (TextView) vi.findViewById(R.id.textView);

	        HashMap<String, Object> item = data.get(position);

	        title.setText(item.get("name").toString());
	        linearLayout.setBackgroundDrawable(getResources().getDrawable(Integer.parseInt(item.get("bgimage").toString())));
	        return vi;
	    }
	}
	
	// 标题栏图标自动滚动起播相关变量设置
	private final String SERVER_ADDRESS = "http://apps.resource-portal.example/appHandler.ashx?type=1";
	/**
	 * Prepended to each item's img_url to build the full address that each carousel page
	 * downloads.
	 */
	private final String QIAN_ZHUI = "http://www.resource-portal.example";
	// 自动滚动是否已经开始的标志
	private boolean loopPlayState = false;

	// webservice返回内容的数据封装
	private List<WebServiceItem> mData = null;

	// 轮播图数据
	private List<ImageView> mImageViewList = null;

	// 自定义点数据
	private List<View> mViewList = null;

	// 文章标题
	private TextView mArticleTitle = null;

	// 图片轮播
	private ViewPager mViewPager = null;
	private MyPagerAdapter adapter = null;

	private LinearLayout mCustomSpace = null;

	private Handler mHandler = null;
	
	/**
	 * Runs in one of two modes. With SERVER_ADDRESS it parses the item list into mData. With any
	 * other URL it downloads one bitmap for the ImageView given to the constructor.
	 */
	private final class DownLoad extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImageView = null;

		public DownLoad(ImageView iv) {
			this.mImageView = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// The mode is chosen by comparing the URL, while onPostExecute chooses by whether
				// mImageView is null. Callers keep the two in step, passing null only with
				// SERVER_ADDRESS.
				if (!params[0].equals(SERVER_ADDRESS)) {
					Bitmap bitmap = (Bitmap) Utils.getData(params[0],
							Bitmap.class);
					
				 	return WidgetControllerUtils.big(bitmap);
				} else {
					String json = (String) Utils.getData(params[0],
							String.class);
					// Assigned on the background thread. onPostExecute reads it on the UI thread
					// only after this method returns.
					mData = Utils.fromJson(json);
					mImageViewList.clear();
					Log.e("图片地址", QIAN_ZHUI + mData.get(0).getImg_url());
					Log.e("还原", Utils.toJson(mData));
				 
				}
			} catch (Exception e) {
				// Any failure is printed and the task returns null. In list mode, mData then keeps
				// its previous contents; in image mode, no bitmap is shown.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// List mode: builds one full-size FIT_XY ImageView and one dot per item, so the three
			// lists stay the same length.
			if (mImageView == null) {
				// 这里就是真正加载数据的地方
				for (int i = 0; i < mData.size(); i++) {
					Log.e("DEV-MDATA", mData.size() + "");
					ImageView imageView = new ImageView(HomeActivity.this);
					imageView.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setOnClickListener(new ClickListener(i));
					mImageViewList.add(imageView);
					View view = new View(HomeActivity.this);
					// The dot is 18 by 18 pixels with 8-pixel margins on its left and right.
					LayoutParams params = new LayoutParams(18, 18);
					params.setMargins(8, 0, 8, 0);
					view.setLayoutParams(params);
					view.setBackgroundResource(R.drawable.dot_normal);
					mCustomSpace.addView(view);
					mViewList.add(view);
				}

				// Makes the pager re-read getCount, which was 0 until now, so it starts creating
				// pages and their downloads.
				adapter.notifyDataSetChanged();
			} else if (result != null) {
				mImageView.setImageBitmap(result);

				// loopPlayState makes only the first successful bitmap start the loop. Later
				// downloads just set their images.
				if (loopPlayState == false) {
					// **************开始滚动功能
					mArticleTitle.setText(mData.get(0).getImg_titlename());
					mViewPager.setCurrentItem(0);
					mHandler.postDelayed(loopPlay, 3000);
					loopPlayState = true;
				}
			}
		}
	}
	
	/**
	 * Holds the page index into mData. The no-argument constructor leaves it at 0.
	 */
	private final class ClickListener implements OnClickListener {
		private int mPosition;

		public ClickListener() {
		}

		public ClickListener(int position) {
			mPosition = position;
		}

		public void onClick(View v) {
			if (v instanceof ImageView) {
				String url = mData.get(mPosition).getImg_linkurl();
				// Uses a fresh intent and bundle, so only "url" is passed to WebResDetail.
				intent = new Intent();
				bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				intent.setClass(HomeActivity.this, WebResDetail.class);
				startActivity(intent);
			}
		}
	}

	// 自动滚动
	Runnable loopPlay = new Runnable() {
		// Advances one page and wraps after the last. With three items the pages go 0, 1, 2, 0.
		public void run() {
			int position = mViewPager.getCurrentItem();
			if (position == mData.size() - 1) {
				position = 0;
				mViewPager.setCurrentItem(position);
			} else {
				mViewPager.setCurrentItem(++position);
			}
			mHandler.postDelayed(loopPlay, 3000);
		}
	};

	// 监听动作
	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * The page whose dot is currently focused. Its dot is reset to normal before the newly
		 * selected dot is highlighted.
		 */
		private int historyPosition = 0;

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			mArticleTitle.setText(mData.get(position).getImg_titlename());

			mViewList.get(historyPosition).setBackgroundResource(
					R.drawable.dot_normal);
			mViewList.get(position).setBackgroundResource(R.drawable.dot_focused);
			historyPosition = position;
		}
	}

	/**
	 * Pages are the ImageViews in mImageViewList. Each page object is the view itself, which is
	 * why isViewFromObject compares by identity.
	 */
	private final class MyPagerAdapter extends PagerAdapter {
		public int getCount() {
			return mImageViewList.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViewList.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			ImageView temp = mImageViewList.get(position);
			// Starts a new download every time a page is created, so a page that is destroyed and
			// created again fetches its bitmap again.
			new DownLoad(temp).execute(QIAN_ZHUI
					+ mData.get(position).getImg_url());

			container.addView(temp);
			return temp;
		}
	}
}
