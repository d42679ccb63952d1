/*
 * Binds a list of DownloadFile entries to list rows, one row per entry. Each row shows the file
 * name, a thumbnail loaded through ImageLoader, the percent done, megabytes done over total, the
 * state text, the id and a state icon. The constructor keeps the caller's list object itself
 * rather than a copy, so changes to that list show up the next time rows are drawn. Recycled rows
 * are reused, so getView sets every field on every call.
 */
package com.example.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.file.mode.DownloadFile;
import com.example.gkw.R;
import com.example.util.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 下载文件列表的适配器
 * 
 */
public class FileAdapter extends BaseAdapter {

	private List<DownloadFile> list = null;
	private Context mContext;
	public ImageLoader imageLoader;
	private LayoutInflater inflater = null;

	public FileAdapter(Context mContext, List<DownloadFile> data) {
		this.mContext = mContext;
		this.list = data;
		imageLoader = new ImageLoader(mContext);
		inflater = LayoutInflater.from(this.mContext);
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The entry's int id is widened to long and used as the row id.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. A new row is inflated without a parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.down_pressed, null);
		}
		TextView tvFileName = (TextView) convertView.findViewById(R.id.iv_fileName); // 显示下载的文件名称
		ImageView filetype = (ImageView) convertView.findViewById(R.id.ivLogo);
		ProgressBar pgFilePro = (ProgressBar) convertView.findViewById(R.id.pbDownload);   //获取下载进度条
		TextView tvDownSize = (TextView) convertView.findViewById(R.id.tvProcess);     //获取下载显示TextView的ID
		
		tvFileName.setText(list.get(position).getFileName());   //设置标题名称
		imageLoader.DisplayImage(list.get(position).getThumb_url(), filetype);
		
		// Percent is computed in double and then truncated: 5242880 of 10485760 bytes gives
		// 0.5*100 = 50, and 999 of 1000 gives 99.9, which becomes 99.
		int percent=(int) (list.get(position).getDownloadSize()*1.0/list.get(position).getFileSize()*100);
		// Bytes become megabytes by dividing by 1024 twice, so 1572864 bytes gives 1.5.
		double downsize=list.get(position).getDownloadSize()*1.0/1024*1.0/1024*1.0;
		double totalSize=list.get(position).getFileSize()*1.0/1024*1.0/1024*1.0;
		// The pattern always prints two decimals and at least one integer digit, so 0.5 prints as
		// "0.50".
		DecimalFormat df= new DecimalFormat("##0.00");
		// For example, this gives "50%--5.00MB/10.00MB".
		tvDownSize.setText(percent+"%--"+df.format(downsize)+"MB/"+df.format(totalSize)+"MB");
		pgFilePro.setProgress(percent); //设置进度条
		TextView tvState=(TextView)convertView.findViewById(R.id.tvState);  //获取下载文件的状态
		tvState.setText(list.get(position).getDownloadState());  //赋值
		
		TextView tvKey=(TextView)convertView.findViewById(R.id.tvKey);  //获取下载文件的ID
		tvKey.setText(Integer.toString(list.get(position).getId()));  //转成字符串
		
		ImageView ivstateimg=(ImageView)convertView.findViewById(R.id.ivstateimg);     //获取状态图标
		// The icon is made visible on every call because a recycled row may carry earlier
		// settings.
		ivstateimg.setVisibility(View.VISIBLE);  //设置显示状态
		
		// Only the exact state "paused" selects the paused icon. Any other value, including null,
		// gets down_p.
		if("paused".equals(list.get(position).getDownloadState())){  //判断下载文件状态
			ivstateimg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.down_paused));
		}else{
			ivstateimg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.down_p));
		}
		return convertView;//返回convertView
	}

}
