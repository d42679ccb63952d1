/*
 * AsyncTask base that refuses to run offline: onPreExecute shows a short toast and cancels when
 * NetHelper reports no connection.
 */
package com.example.base;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.util.NetHelper;

public class BaseAsyncTask<T, H ,M> extends AsyncTask<T, H, M> {

	private Context context;
	
	public BaseAsyncTask(Context context) {
		this.context = context;
		
	}

	@Override
	protected void onPreExecute() {
		if (!NetHelper.IsHaveInternet(context)) {
			Toast.makeText(context, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT)
					.show();
			// Cancelling here keeps doInBackground from running, and onCancelled fires instead of
			// onPostExecute.
			cancel(true);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected M doInBackground(T... params) {
		return null;
	}

	@Override
	protected void onPostExecute(M result) {
		super.onPostExecute(result);
	}
	
}
