/*
 * Binds resource maps to list_row views for a ListView. The list is held by reference, so a caller
 * that appends to it and calls notifyDataSetChanged sees the new rows. Each row fills its texts
 * from the map keys and hands the thumbnail URL to ImageLoader.
 */
package com.example.file.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.gkw.R;
import com.example.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资源列表的适配器: one row per map, with its "id" kept in the hidden res_id view that the click
 * handlers read back.
 */
public class ResAdapter extends BaseAdapter {
	/**
	 * The caller's own list, not a copy; every read goes to it, so its size must only change on
	 * the UI thread before notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	/**
	 * Created once per adapter from the application context, so it does not hold the Activity.
	 */
	public ImageLoader imageLoader;

	public ResAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		data = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Positions stand in for ids, so ids are only stable while the list is only appended to.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as is; every field below is reset on each call so no values
		// from the previous item remain.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row, null);

		TextView res_id = (TextView) vi.findViewById(R.id.res_id);
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView artist = (TextView) vi.findViewById(R.id.artist);
		TextView duration = (TextView) vi.findViewById(R.id.duration);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image);

		HashMap<String, String> item = data.get(position);
		// A missing "id" key gives null, which TextView shows as empty text, and the click handler
		// then reads an empty id.
		res_id.setText(item.get("id"));
		title.setText(item.get("title"));
		artist.setText(item.get("artist"));
		duration.setText(item.get("duration"));
		imageLoader.DisplayImage(item.get("thumb_url"), thumb_image);
		return vi;
	}
}
