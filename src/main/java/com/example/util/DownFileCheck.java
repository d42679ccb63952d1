/*
 * Runs a permission check before a download. doInBackground fetches the check URL's XML through
 * XMLParser off the main thread. onPostExecute reads the reply's Message element and then either
 * executes the DownFileTask given at construction or shows a toast.
 */
package com.example.util;

import android.content.Context;
import android.widget.Toast;

import com.example.base.BaseAsyncTask;
import com.example.custom.view.CustomToast;

import org.w3c.dom.Element;

/**
 * Asks the site whether the user may download (Message state, msg): state "1" starts the
 * download task, else msg is shown.
 */
public class DownFileCheck extends BaseAsyncTask<String, Void, String> {

	private Context context;
	private DownFileTask downFileTask;

	public DownFileCheck(Context context, DownFileTask downFileTask) {
		super(context);
		this.context = context;
		this.downFileTask = downFileTask;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// Any failure yields null, which getMessage turns into a null Element and so into the
			// network toast.
			return new XMLParser().getXmlFromUrl(urls[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		XMLParser parser = new XMLParser();
		Element e = parser.getMessage(result);
		if (e == null) {
			CustomToast.makeText(context, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
		} else if ("1".equals(parser.getValue(e, "state").trim())) {
			downFileTask.execute();
		} else {
			CustomToast.makeText(context, parser.getValue(e, "msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
