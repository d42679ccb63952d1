/*
 * Tab-group screen with a title, a right-hand button that shows or hides the inherited popup pop,
 * and a grid of numbered entries. Tapping an entry opens ResSearchListActivity with a type of
 * "zhenti" and the tapped entry's text as "year".
 */
package com.example.gkw;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.base.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZhenTiActivity extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhen_ti);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		String s = getString(R.string.title_activity_zhen_ti);
		titleText.setText(s);
		
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pop comes from TabGroupActivity. Each tap toggles it, showing it at the top when
				// hidden.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.TOP, 0, 0);
				}
			}
		});
		
		//选项内容
		GridView gridView = (GridView)findViewById(R.id.zhentigridView);
		gridView.setAdapter(getZhentiAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
	}
	
	private ListAdapter getZhentiAdapter(){
		List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
		// The loop yields thirteen values in descending order, newest first, each stored as an
		// Integer under "name".
		for(int i=2013 ; i> 2000; i--){ 
			HashMap<String,Object> item = new HashMap<String,Object>();
			item.put("name",i);
			data.add(item);
		}
		// SimpleAdapter writes each "name" value into the item's textView as text, and the click
		// listener reads that text back.
		return new SimpleAdapter(this,data,R.layout.zhenti_grid_item,new String[]{"name"},new int[]{R.id.textView});
    }
	
	public final class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.textView);
			// The displayed text is passed on as the year, so the grid label and the search
			// parameter always match.
			String resultText = (String)textView.getText();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("type", "zhenti");
			bundle.putString("year", resultText);
			intent.putExtras(bundle);
			intent.setClass(ZhenTiActivity.this, ResSearchListActivity.class);
			startActivity(intent);
		}
	}  

}
