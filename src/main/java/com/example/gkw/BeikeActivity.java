/*
 * Shows a subject-tabbed list of resource categories and lets the user move down and up through
 * them. The shared key field picks what to load: a subject tab sets a two-character top-level key,
 * tapping a row that has children moves key to that row's Childkey, and the setting button cuts
 * two characters off to go up. Each change hides the list, shows the progress bar and starts a
 * BeiKeActTask. The task fetches the category XML on a worker thread, then on the UI thread turns
 * each Result element into one list row and swaps in a new adapter.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.TabGroupActivity;
import com.example.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeikeActivity extends TabGroupActivity {
	private RelativeLayout beike_yuwen;
	private RelativeLayout beike_shuxue;
	private RelativeLayout beike_yingyu;
	private RelativeLayout beike_dili;
	private RelativeLayout beike_lishi;
	private RelativeLayout beike_zhengzhi;
	private RelativeLayout beike_huaxue;
	private RelativeLayout beike_wuli;
	private RelativeLayout beike_shengwu;
    private ProgressBar beikeprogressBar=null;
    private ListView beikelist;
    private ImageView beike_setting_ib;
    /**
     * Current category key, which is also the parent of the rows on screen. It starts at "01",
     * matching beike_yuwen, which iniController marks as selected before the first load.
     */
    private String key="01";
    private TextView titleText;
    private ImageView progressImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beike);	
		//实例化控件
		initView();
		// Must run before initData, because initData registers listeners on the views this method
		// assigns. The other order would call setOnClickListener on null fields.
		iniController();
		initData();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		progressImage = (ImageView)findViewById(R.id.progressImage);
	}

	private void initData() {
		//设置标题
		titleText.setText(R.string.title_activity_beike);
		//设置更多图标
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_btn));
		progressImage.setVisibility(View.VISIBLE);
		//单击监听事件
		progressImage.setOnClickListener(this);
		// Every registration passes this activity, and onClick below tells the views apart by id.
		// progressImage is the only one routed to isShowPop.
		beike_setting_ib.setOnClickListener(this);
		beike_yuwen.setOnClickListener(this);
		beike_shuxue.setOnClickListener(this);
		beike_yingyu.setOnClickListener(this);
		beike_dili.setOnClickListener(this);
		beike_lishi.setOnClickListener(this);
		beike_zhengzhi.setOnClickListener(this);
		beike_huaxue.setOnClickListener(this);
		beike_wuli.setOnClickListener(this);
		beike_shengwu.setOnClickListener(this);
	}
	/**
	 * Toggles pop, so a second tap on the same button closes the window the first tap opened.
	 */
	private void isShowPop(View v){
		//显示或隐藏popwindow
		if(pop.isShowing()){
			pop.dismiss();
		}else{
			pop.showAtLocation(v, Gravity.TOP, 0, 0);	
		}
	}
	private void iniController(){
		beike_yuwen = (RelativeLayout)findViewById(R.id.beike_yuwen);
		beike_shuxue = (RelativeLayout) findViewById(R.id.beike_shuxue);
		beike_yingyu = (RelativeLayout) findViewById(R.id.beike_yingyu);
		beike_dili = (RelativeLayout) findViewById(R.id.beike_dili);
		beike_lishi = (RelativeLayout) findViewById(R.id.beike_lishi);
		beike_zhengzhi = (RelativeLayout) findViewById(R.id.beike_zhengzhi);
		beike_huaxue = (RelativeLayout) findViewById(R.id.beike_huaxue);
		beike_wuli = (RelativeLayout) findViewById(R.id.beike_wuli);
		beike_shengwu = (RelativeLayout) findViewById(R.id.beike_shengwu);
		beikeprogressBar = (ProgressBar) findViewById(R.id.beikeprogressBar);
		// Shown from the start. The first task's onPostExecute hides it on either its success or
		// its failure path.
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist = (ListView) findViewById(R.id.beikelist);
        beike_setting_ib =(ImageView)findViewById(R.id.beike_setting_ib);
        beike_yuwen.setSelected(true);
        
		// Needs beikelist, which is assigned above, so it has to come after the findViewById
		// calls.
		initEvent();
		//加载列表
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}

	/**
	 * Each subject method calls this before marking its own tab, so exactly one subject tab
	 * appears selected at a time.
	 */
	private void clearSelected(){
		beike_yuwen.setSelected(false);
		beike_shuxue.setSelected(false);
		beike_yingyu.setSelected(false);
		beike_dili.setSelected(false);
		beike_lishi.setSelected(false);
		beike_zhengzhi.setSelected(false);
		beike_huaxue.setSelected(false);
		beike_wuli.setSelected(false);
		beike_shengwu.setSelected(false);
	}

	private void initEvent(){
		beikelist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The row views are filled by the SimpleAdapter's key-to-id mapping in
				// onPostExecute, so Childkey, KeyName and isch are read back here from those text
				// views. Renaming an id or map key means changing both places.
				TextView textView = (TextView)arg1.findViewById(R.id.Childkey);
				// The tapped row's key. key itself moves down only when that row's children are
				// loaded, so a later "up" from the setting button starts from the level shown.
				String rowKey = (String) textView.getText();
				TextView KeyNameView = (TextView)arg1.findViewById(R.id.KeyName);
				String KeyName = KeyNameView.getText().toString();

				TextView ischView = (TextView)arg1.findViewById(R.id.isch);

				String isch = ischView.getText().toString();
				// A row whose isch text is "0" after trimming opens ResSearchListActivity with
				// that row's key, type "catetory" and the row's name as title. Any other value,
				// empty included, loads that row's children into this same list.
				if(isch.trim().equals("0")){
					Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putString("key", rowKey);
			        bundle.putString("type", "catetory");
			        bundle.putString("title", KeyName);
			        intent.putExtras(bundle);
					intent.setClass(BeikeActivity.this, ResSearchListActivity.class);
					startActivity(intent);
				}else{
					key = rowKey;
					beikeprogressBar.setVisibility(View.VISIBLE);
					beikelist.setVisibility(View.GONE);
					//加载列表
					new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
				}
			}
		});

	}
	@Override
	public void onClick(View v) {
		// Tabs, the setting button and progressImage all land here. Ids not listed do nothing.
		switch(v.getId()){
		//设置键单击事件
		case R.id.beike_setting_ib:
			beiKeSetting();
			break;
		case R.id.beike_yuwen:
			beiKeYuWen();
			break;
		case R.id.beike_shuxue:
			beiKeShuXue();
			break;
		case R.id.beike_yingyu:
			beiKeYingYu();
			break;
		case R.id.beike_wuli:
			beiKeWuLi();
			break;
		case R.id.beike_shengwu:
			beiKeShengWu();
			break;
		case R.id.beike_huaxue:
			beiKeHuaXue();
			break;
		case R.id.beike_zhengzhi:
			beiKeZhengZhi();
			break;
		case R.id.beike_dili:
			beiKeDiLi();
			break;
		case R.id.beike_lishi:
			beiKeLiShi();
			break;
		case R.id.progressImage:
			isShowPop(v);
			break;
		}
	}
	/**
	 * The subject methods share one pattern: clear the tabs, mark their own, show the bar, hide
	 * the list, set a fixed two-character key and start a task. The keys are yuwen 01, shuxue 02,
	 * yingyu 03, wuli 04, huaxue 05, shengwu 06, zhengzhi 07, lishi 08, dili 09.
	 */
	private void beiKeShengWu(){
		clearSelected();
		beike_shengwu.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="06";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeWuLi(){
		clearSelected();
		beike_wuli.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="04";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);		
	}
	private void beiKeHuaXue(){
		clearSelected();
		beike_huaxue.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="05";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeZhengZhi(){
		clearSelected();
		beike_zhengzhi.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="07";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeLiShi(){
		clearSelected();
		beike_lishi.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="08";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeDiLi(){
		clearSelected();
		beike_dili.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="09";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeYingYu(){
		clearSelected();
		beike_yingyu.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="03";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeShuXue(){
		clearSelected();
		beike_shuxue.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		beikelist.setVisibility(View.GONE);  
		key="02";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeYuWen(){
		clearSelected();
		beike_yuwen.setSelected(true);
		beikeprogressBar.setVisibility(View.VISIBLE);
		//隐藏列表
		beikelist.setVisibility(View.GONE);  
		key="01";
		new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
	}
	private void beiKeSetting(){
		//返回上一级分类
		if(this.key.length()!=2){
			beikeprogressBar.setVisibility(View.VISIBLE);
			beikelist.setVisibility(View.GONE);  
			
			key = key.substring(0, key.length()-2);
			new BeiKeActTask().execute("http://m.gkw-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory&key="+key);
		}
	}
	//call asnctask
	class BeiKeActTask extends AsyncTask<String, Integer, String>{
		@Override  
		protected String doInBackground(String... urlVer) { 
			String result=null;
			try {		
				XMLParser xmlparser=new XMLParser();
				result=xmlparser.getXmlFromUrl(urlVer[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}  
			return result;  
		} 
		@Override  
		protected void onPostExecute(String result) { 
			// Runs on the UI thread and replaces the whole list rather than adding to it. Any
			// exception while parsing or binding goes to the catch below.
			try {
				XMLParser parser = new XMLParser();
				//返回的xml
                Document doc = parser.getDomElement(result); 
                
                //获得Result 
                NodeList nl = doc.getElementsByTagName("Result");
                ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
                // With zero Result elements the adapter is empty, and the list is shown blank
                // without the toast.
                for (int i = 0; i < nl.getLength(); i++) {
                	HashMap<String, String> map = new HashMap<String, String>();
                    Element e = (Element) nl.item(i);

	                map.put("Childkey", parser.getValue(e, "Childkey"));
	                map.put("KeyName", parser.getValue(e, "KeyName"));
	                map.put("ParentKey", parser.getValue(e, "ParentKey"));
	                map.put("isch", parser.getValue(e, "isch"));
	                categoryList.add(map);
                }
                SimpleAdapter simpleAdapter=new SimpleAdapter(BeikeActivity.this, categoryList,
                        R.layout.beike_item, new String[] { "Childkey", "KeyName","ParentKey" ,"isch"}, 
                        new int[] { R.id.Childkey, R.id.KeyName ,R.id.ParentKey,R.id.isch}); 
                beikelist.setAdapter(simpleAdapter);
                beikelist.setVisibility(View.VISIBLE);	
				beikeprogressBar.setVisibility(View.GONE);
			} catch (Exception e) {	
				// The list stays hidden, as it was set before the task started. Only the bar is
				// cleared, so the screen shows the toast over an empty area.
				Toast.makeText(BeikeActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
				beikeprogressBar.setVisibility(View.GONE);
				e.printStackTrace();
			}  
		}
	}
}
