/*
 * Builds a popup window holding a sixteen-cell grid of resource categories and sends a tap on a
 * cell to the matching screen. getAdapter zips the three parallel arrays into maps, AppsAdapter
 * draws each map as an icon, label and selector background, and ItemClickListener turns the tapped
 * position into a target. Most targets are hosted inside this group through startChildActivity,
 * which swaps the child's window in as this activity's content; positions 13 to 15 open a separate
 * activity instead. The popup is created once in onCreate and closed by its back button or by any
 * grid tap.
 */
package com.example.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.gkw.AreaActivity;
import com.example.gkw.BeikeActivity;
import com.example.gkw.CategoryActivity;
import com.example.gkw.ChannelActivity;
import com.example.gkw.GradeActivity;
import com.example.gkw.R;
import com.example.gkw.ResSearchListActivity;
import com.example.gkw.ZhenTiActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabGroupActivity extends ActivityGroup implements
		View.OnClickListener {
	/**
	 * Built in onCreate, so it is null before then; the back button and grid listeners both call
	 * isShowing on it and rely on onCreate having run.
	 */
	public PopupWindow pop = null;//声明popService窗口
	//gridview文字
	public String[] names = { "新课标", "试卷", "试题", "教案", "课件", "学案", "素材", "真题", "地区", "高一",
			"高二", "高三", "学科", "原创", "首发", "热点" };
	//gridview图标
	private int[] images = { R.drawable.xinkebiao, R.drawable.shijuan,
			R.drawable.shiti, R.drawable.jiaoan, R.drawable.kejian,
			R.drawable.xueaan, R.drawable.sucai, R.drawable.zhenti,
			R.drawable.gaokao_diqu_globe, R.drawable.gaoyi,
			R.drawable.gaoer, R.drawable.gaosan,
			R.drawable.gaokao_xueke_pie_chart,
			R.drawable.gaokao_yuanchuang_chart,
			R.drawable.gaokao_shoufa_flag, R.drawable.gaokao_hot_sun };
	//gridview背景图（用于选择器）
	int bgimage[] = { R.drawable.home_bg_grid_selector,
			R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector,
			R.drawable.home_bottom_grid_selector,
			R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector,
			R.drawable.home_bg_grid_selector,
			R.drawable.home_bottom_grid_selector,
			R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector,
			R.drawable.home_bg_grid_selector,
			R.drawable.home_bottom_grid_selector,
			R.drawable.home_rigth_grid_selector,
			R.drawable.home_rigth_grid_selector,
			R.drawable.home_rigth_grid_selector,
			R.drawable.home_other_grid_selector };

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library can record when
		// this screen is visible.
		MobclickAgent.onResume(this);
	}

	// 用于友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {

	}

	// 获取gridview的adapter
	private ListAdapter getAdapter() {
		// Zips the three arrays by index into one map per cell, so names and bgimage must hold at
		// least as many entries as images (all three hold 16); list order fixes each cell's grid
		// position, which ItemClickListener uses to pick a target. Drawable ids are stored as
		// boxed Integer values.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		for (int i = 0; i < images.length; i++) {
			item = new HashMap<String, Object>();
			item.put("image", images[i]);
			item.put("name", names[i]);
			item.put("bgimage", bgimage[i]);

			data.add(item);
		}
		return new AppsAdapter(this, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取视图
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_popup, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);//获取gridview组件
		gridView.setAdapter(getAdapter());//给gridview组间赋值
		gridView.setOnItemClickListener(new ItemClickListener());//gridview注册点击事件
		// Hands the inflated view, with its grid already wired, to a new PopupWindow kept in pop.
		setPopParamtor(view);//设置成popservice窗口
		ImageView aboutbackbtn = (ImageView) view
				.findViewById(R.id.aboutbackbtn);//获取返回按钮
		aboutbackbtn.setOnClickListener(new View.OnClickListener() {//为返回按钮注册监听事件

					@Override
					public void onClick(View v) {
						// Only dismisses the popup; nothing else on this screen changes.
						if (pop.isShowing()) {
							pop.dismiss();//popservice窗口消失
						}
					}
				});
	}

	private void setPopParamtor(View view) {//将点击弹出的窗口设置成popservice窗口
		// Width fills the parent and height wraps the grid; the final true makes the window
		// focusable.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);//设置成窗口
		pop.setAnimationStyle(R.style.AnimationFade);//设置动画风格
		pop.setOutsideTouchable(true);//触点外面可以操作
		pop.setFocusable(true);//设置可以得到焦点
		// A non-null background, even an empty BitmapDrawable, is what lets the popup close on
		// outside touches and the Back key on older platform releases.
		pop.setBackgroundDrawable(new BitmapDrawable());//设置背景
	}

	/**
	 * Draws the maps built in getAdapter; each item is one HashMap and its id is just its
	 * position.
	 */
	private class AppsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Activity activity;
		private List<HashMap<String, Object>> data;

		public AppsAdapter(Activity activity,
				List<HashMap<String, Object>> data) {
			this.activity = activity;
			this.data = data;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public final int getCount() {
			return data.size();
		}

		public final Object getItem(int position) {
			return data.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when given one, otherwise inflates home_l_p with no parent; the
		 * label, icon and background are all set on every call so a recycled row never keeps old
		 * content.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (convertView == null)
				v = inflater.inflate(R.layout.home_l_p, null);

			LinearLayout linearLayout = (LinearLayout) v
					.findViewById(R.id.home_bgview);
			TextView title = (TextView) v.findViewById(R.id.textView);
			ImageView image = (ImageView) v.findViewById(R.id.imageView);
			HashMap<String, Object> item = data.get(position);
			title.setText(item.get("name").toString());
			// The ids were stored as boxed Integers, so toString then parseInt turns them back
			// into int resource ids; a value such as R.drawable.shijuan comes back unchanged.
			image.setImageDrawable(TabGroupActivity.this.getResources()
					.getDrawable(
							Integer.parseInt(item.get("image").toString())));
			linearLayout.setBackgroundDrawable(TabGroupActivity.this
					.getResources().getDrawable(
							Integer.parseInt(item.get("bgimage").toString())));

			return v;
		}
	}

	/**
	 * intent and bundle are replaced on every click, so extras from an earlier tap never carry
	 * into the next target.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		private Intent intent;
		private Bundle bundle;

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (pop.isShowing()) {
				pop.dismiss();
			}// 如果窗口点击消失
			TextView textView = (TextView) view.findViewById(R.id.textView);
			String resultText = (String) textView.getText();
			intent = new Intent();
			bundle = new Bundle();
			// The tapped position equals the array index, so the branches follow the names array:
			// 0 opens BeikeActivity, 1 to 6 ChannelActivity, 7 ZhenTiActivity, 8 AreaActivity, 9
			// to 11 GradeActivity and 12 CategoryActivity, all embedded; 13 to 15 open
			// ResSearchListActivity. For example tapping 教案 at index 3 passes t = "3" and name =
			// "教案".
			if (position == 0) {
				intent.setClass(TabGroupActivity.this, BeikeActivity.class);
				startChildActivity("BeikeActivity", intent);

			} else if (position > 0 && position < 7) {
				bundle.putString("t", Integer.toString(position));
				bundle.putString("name", resultText);
				intent.putExtras(bundle);
				intent.setClass(TabGroupActivity.this, ChannelActivity.class);

				startChildActivity("ChannelActivity", intent);
			} else if (position == 12) {
				intent.setClass(TabGroupActivity.this, CategoryActivity.class);

				startChildActivity("CategoryActivity", intent);
			} else if (position == 7) {
				intent.setClass(TabGroupActivity.this, ZhenTiActivity.class);
				startChildActivity("ZhenTiActivity", intent);
			} else if (position == 8) {
				intent.setClass(TabGroupActivity.this, AreaActivity.class);
				startChildActivity("AreaActivity", intent);
			} else if (position > 8 && position < 12) {
				// The g value is the position plus two, so 高一 at 9 sends "11" and 高三 at 11 sends
				// "13"; the enclosing bounds mean one case always matches.
				switch (position) {
				case 9:
					bundle.putString("g", "11");
					break;
				case 10:
					bundle.putString("g", "12");
					break;
				case 11:
					bundle.putString("g", "13");
					break;
				}
				bundle.putString("name", resultText);
				intent.putExtras(bundle);
				intent.setClass(TabGroupActivity.this, GradeActivity.class);
				startChildActivity("GradeActivity", intent);
			} else if (position == 13) {
				bundle.putString("type", "yuanchuang");
				intent.putExtras(bundle);
				intent.setClass(TabGroupActivity.this, ResSearchListActivity.class);
				// Started with startActivity rather than startChildActivity, so the search list
				// opens as its own activity over this group instead of replacing the group's
				// content.
				startActivity(intent);
			} else if (position == 14) {
				bundle.putString("type", "shoufa");
				intent.putExtras(bundle);
				intent.setClass(TabGroupActivity.this, ResSearchListActivity.class);
				startActivity(intent);
			} else if (position == 15) {
				bundle.putString("type", "hot");
				intent.putExtras(bundle);
				intent.setClass(TabGroupActivity.this, ResSearchListActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Starts or revisits a child under the given id through the LocalActivityManager and shows its
	 * window as this group's whole content, replacing whichever child was shown. The flag asks the
	 * manager to tear down and restart a child already started under the same id rather than reuse
	 * it, so a second ChannelActivity tap can show new t and name extras.
	 */
	public void startChildActivity(String Id, Intent intent) {
		Window window = getLocalActivityManager()
				.startActivity(
						Id,
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// A null window leaves the current content in place.
		if (null != window) {
			setContentView(window.getDecorView());
		}
	}

}
