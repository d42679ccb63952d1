/*
 * Shows a paged list of resources for the channel number passed in the "t" extra, titled by the
 * "name" extra. A PageLoader posted to the UI handler first starts a worker thread that fetches
 * one page of XML. When the reply is posted back, the loader runs again to parse each PageResult
 * element into a row map, append it to resList and bind a new ResAdapter over all rows so far.
 * PageScrollListener posts the next PageLoader when scrolling stops with the loading footer in
 * view. The page, count, SelectId, lastItem, loading and moreView fields are shared between the
 * loader and the listener to track progress and keep pages in order.
 */
package com.example.gkw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChannelActivity extends TabGroupActivity {
	private int lastItem;
	/**
	 * Created while the activity is constructed on the main thread, so every post runs its
	 * Runnable on that thread's looper.
	 */
	private Handler handler = new Handler(); 
	private ArrayList<HashMap<String, String>> resList;
	// list item map keys
	static final String KEY_SONG = "song";
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";
	/**
	 * run() fills each row map with literal strings that equal these values, not with the
	 * constants, so changing one of them means changing both.
	 */
	static final String KEY_POINT = "point";
	private int page = 1;
	/**
	 * Channel number from the "t" extra, passed to every PageLoader as its position.
	 */
	private int subidIndex = 1;
    /**
     * Number of rows loaded so far. It is also the list index of the footer, which sits right
     * after the last row.
     */
    private int count; 
    /**
     * First visible row from the latest scroll. It is restored after each new page rebinds the
     * adapter, because setting an adapter resets the scroll position.
     */
    private int SelectId = 0; 
    private View moreView; 
    
    private ProgressBar resprogressBar=null;
    // True from a scroll's request of the next page until that load ends, so the page is asked once.
    private boolean loading;

    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);	
		ExitManager.getInstance().addActivity(this);
		Intent intent = getIntent();
		String result = intent.getStringExtra("t");
		String name = intent.getStringExtra("name");
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(name);

		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		//单击监听事件
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示或隐藏popwindow
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					pop.showAtLocation(v, Gravity.TOP, 0, 0);	
				}
			}
		});
		// This policy only logs network access on the main thread; PageLoader fetches its page on
		// a worker thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		 
		// penaltyDeath ends the process when a leaked SQLite object is detected. This is stricter
		// than the thread policy above, which only logs.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyLog().penaltyDeath().build());	
		// The "t" extra must hold a decimal integer. Integer.parseInt throws NumberFormatException
		// for null or non-numeric text.
		subidIndex=Integer.parseInt(result);
		resList = new ArrayList<HashMap<String, String>>();
		resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		// Requests page 1 explicitly. The page field starts at 1 and is raised only after a page
		// has been parsed.
		handler.postDelayed(new PageLoader(subidIndex,1), 100);
	}
    public class PageLoader implements Runnable {  
        int position;
        int curIndex;
        // The handler runs run() twice on the UI thread: first it starts the page's fetch on a
        // worker thread, which then posts it again with the reply in xml.
        boolean fetched;
        String xml;
        /**
         * Runs on the UI thread, from onCreate or the scroll listener. The footer is inflated and
         * added only once, and later loaders just show it again.
         */
        PageLoader(int _position,int _curIndex){ 
        	position = _position; 
        	curIndex = _curIndex;
        	 ListView gd = (ListView) findViewById(R.id.reslist);
        	if(gd.getFooterViewsCount()==0){
             	moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
         		gd.addFooterView(moreView);
             }else{
             	moreView.setVisibility(View.VISIBLE);
             }
        }  
        @Override  
        public void run(){ 
            // Dropped when another screen has taken this one's place before its page came in.
            if(findViewById(R.id.reslist) == null){
            	return;
            }
            boolean fetching = false;
            try{
            	if(NetHelper.IsHaveInternet(ChannelActivity.this)){
            		XMLParser parser = new XMLParser();	
					 String URL = "http://m.gkw-res.example/app/activity/activityHander.ashx?p="+curIndex+"&action=tp";
					 // Maps position 1 to 6 onto t values 7, 1, 3, 2, 4, 5. Other positions send
					 // no t. For example, position 2 and page 3 give "...?p=3&action=tp&t=1".
					 switch(position){
					 case 1:
						 URL = URL + "&t=7";
						 break;
					 case 2:
						 URL = URL + "&t=1";
						 break;
					 case 3:
						 URL = URL + "&t=3";
						 break;
					 case 4:
						 URL = URL + "&t=2";
						 break;
					 case 5:
						 URL = URL + "&t=4";
						 break;
					 case 6:
						 URL = URL + "&t=5";
						 break;
					 }
					 ListView gd = (ListView) findViewById(R.id.reslist);
	                 if(!fetched){
	                	 // Setting fetching keeps the finally block from clearing loading or
	                	 // hiding the indicators on this first pass. The return below still runs
	                	 // finally.
	                	 fetching = true;
	                	 final String url = URL;
	                	 new Thread(){
	                		 public void run(){
	                			 xml = new XMLParser().getXmlFromUrl(url);
	                			 fetched = true;
	                			 handler.post(PageLoader.this);
	                		 }
	                	 }.start();
	                	 return;
	                 }
	                 Document doc = parser.getDomElement(xml); 
	                 // A failed request gives no document; the same page is asked again next time.
	                 if(doc == null){
	                	 Toast.makeText(ChannelActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
	                	 return;
	                 }
                    
	                 NodeList nl = doc.getElementsByTagName("PageResult");

	                 for (int i = 0; i < nl.getLength(); i++) {
						 HashMap<String, String> map = new HashMap<String, String>();
						 Element e = (Element) nl.item(i);
						 //组合缩略图url地址
						 String thumu_url = "http://m.gkw-res.example/skin/img/"+parser.getValue(e, "Res_Format")+".png";
						 String Res_Source = "来源:"+parser.getValue(e, "Res_Source");
						 String Res_Type = "分类:"+Utils.GetResType(parser.getValue(e, "Res_Type"));
						 String Res_Hits = "下载:"+ parser.getValue(e, "Res_Hits") +" 次";
						 String dTime = parser.getValue(e, "Res_Up_Time");   
						 // Keeps the four characters at indexes 6 to 9 of Res_Up_Time as the row's
						 // duration text. A shorter string throws here.
						 dTime =dTime.substring(6,10);
						 String ARTIST = Res_Source+ " " + Res_Type + " "  + Res_Hits + "  大小:" +parser.getValue(e, "Res_Size");
						 
		                map.put("id", parser.getValue(e, "Res_ID"));
		                map.put("title", parser.getValue(e, "Res_Title"));
		                map.put("artist", ARTIST);
		                map.put("duration", dTime);
		                map.put("point", parser.getValue(e, "Res_Point"));
		                map.put("thumb_url", thumu_url);
		                // adding HashList to ArrayList
		                resList.add(map);
	                }
	        		// resList accumulates across pages, so count is the total number of rows
	        		// loaded and also the footer's position.
	        		count = resList.size(); 
	                // Getting adapter by passing xml data ArrayList
	                ResAdapter adapter = new ResAdapter(ChannelActivity.this, resList);  
	                gd.setAdapter(adapter); 
	                gd.setVisibility(View.VISIBLE);
	                // The scroll listener is attached only with the first page. Later pages reuse
	                // it and jump back to SelectId.
	                if(curIndex==1){
	                	gd.setOnScrollListener(new PageScrollListener());
	                }else{
	            		gd.setSelection(SelectId);
	            		adapter.notifyDataSetChanged();
	                }
	                
	        		// Raised only after a successful parse, so the next scroll asks for the
	        		// following page, and a failed page is asked for again.
	        		page = page+1;
	                // Re-registered with every page. A tap reads the row's res_id view and opens
	                // ResdetailedActivity with it as "rid".
	                gd.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							TextView textView = (TextView)arg1.findViewById(R.id.res_id);
							String  res_id = (String) textView.getText();
							 Intent intent = new Intent();
						    Bundle bundle = new Bundle();
						    bundle.putString("rid", res_id);
						    intent.putExtras(bundle);
							intent.setClass(ChannelActivity.this.getParent(), ResdetailedActivity.class);
							startActivity(intent);							
						}
	                });
            	}else {
            		Toast.makeText(ChannelActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
	            }
            }finally{ 
            	// Runs on success, on failure and when there is no network, not while the page is
            	// being fetched. The first load hides the progress bar, later loads hide the footer.
            	if(!fetching){
            		loading = false;
	            	if(curIndex==1){
		        		resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
		        		resprogressBar.setVisibility(View.GONE);
	            	}else{
	            		moreView.setVisibility(View.GONE);
	            	}
            	}
            } 
            
        } 
    }  
    private class PageScrollListener implements AbsListView.OnScrollListener{  
        @Override 
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
                int totalItemCount){ 
            // Index of the last visible row. For example, with 20 rows loaded, first 12 and 9
            // visible give 20, which is the footer's index and equals count.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            SelectId = firstVisibleItem; 
        } 
        @Override 
        public void onScrollStateChanged(AbsListView view, int scrollState){  
            // 滚动到底部并停止时加载下一页
            if(!loading && lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
            	loading = true;
            	moreView.setVisibility(View.VISIBLE); 
                handler.postDelayed(new PageLoader(subidIndex,page), 100);  
            } 
        } 
    } 
    
    @Override
    public void onClick(View v){
    	
    }
}
