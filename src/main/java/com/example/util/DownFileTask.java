/*
 * Streams one file to external storage and tracks it in the shared download map. onPreExecute runs
 * on the main thread and registers the DownloadFile under resId as "downloading". doInBackground
 * copies the response in 8192-byte chunks while updating the downloaded size, then records the
 * history entry and marks the file "finished". onPostExecute shows a toast, and on failure it also
 * removes the map entry and deletes the partial file. The background thread updates the same
 * object that sits in the map, so readers see the size grow while the copy runs.
 */
package com.example.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.custom.view.CustomToast;
import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Downloads url into sdPath/title.format, keeps its DownloadFile in the file map (state
 * "downloading", then "finished") and records the finished download in the history.
 * Started with execute() by DownFileCheck.
 */
public class DownFileTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String url;
	private String resId;
	private Map<String, DownloadFile> fileMap;
	private int type;
	private String title;
	private File target;
	private DownloadFile downloadFile;

	public DownFileTask(Context context, String sdPath, String title, String format,
			String url, String resId, Map<String, DownloadFile> fileMap, int type) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.resId = resId;
		this.fileMap = fileMap;
		this.type = type;
		// A leading dot is dropped, so both ".pdf" and "pdf" give "title.pdf".
		String ext = format.startsWith(".") ? format.substring(1) : format;
		// Characters \ / : * ? " < > | become underscores, so the title "a/b?" with format pdf
		// gives "a_b_.pdf".
		target = new File(sdPath, title.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + ext);
		downloadFile = new DownloadFile();
		// resId must be a decimal integer; otherwise the constructor throws NumberFormatException
		// before anything is registered or downloaded.
		downloadFile.setId(Integer.parseInt(resId));
		downloadFile.setFileName(target.getName());
		// The thumbnail address is chosen from the file extension alone.
		downloadFile.setThumb_url("http://m.gkw-res.example/skin/img/" + ext + ".png");
	}

	@Override
	protected void onPreExecute() {
		downloadFile.setDownloadState("downloading");
		// Put under resId, which replaces any earlier entry for the same resource.
		fileMap.put(resId, downloadFile);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			in = conn.getInputStream();
			// A provisional size from Content-Length, which is -1 when the server sends none; it
			// is replaced further down by the number of bytes actually read.
			downloadFile.setFileSize(conn.getContentLength());
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			long size = 0;
			// size is a running total after each chunk, so it goes 8192, then 16384 for full
			// buffers, and the last chunk may be shorter.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				size += n;
				downloadFile.setDownloadSize(size);
			}
			// Closed here so the file is complete before the history entry is written; the second
			// close in finally does nothing more.
			out.close();
			downloadFile.setFileSize(size);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after the copy succeeded; the history insert and the "finished" state both
		// happen on the background thread.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		new DownHistoryAdapter(context).insert(Integer.parseInt(resId), type, title,
				target.getPath(), time);
		downloadFile.setDownloadState("finished");
		return true;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			CustomToast.makeText(context, target.getName() + " 下载完成", Toast.LENGTH_SHORT).show();
		} else {
			// On failure the entry is dropped so no stale "downloading" item stays in the map, and
			// whatever part of the file was written is deleted.
			fileMap.remove(resId);
			target.delete();
			CustomToast.makeText(context, "下载失败，请稍后再试。", Toast.LENGTH_SHORT).show();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
