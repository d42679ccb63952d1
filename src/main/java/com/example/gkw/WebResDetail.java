/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and zoom enabled. Links
 * stay inside the same view, and the progress bar tracks loading until it reaches 100. The title
 * image acts as a back button that finishes the activity.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class WebResDetail extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private String url;
	private ProgressBar progressBar;
	private ImageView progressImage;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		initView();
		initData();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.WebView);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		// A max of 100 matches the 0–100 progress values that onProgressChanged receives.
		progressBar.setMax(100);
		progressImage = (ImageView) findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		progressImage.setVisibility(View.VISIBLE);
	}

	private void initData() {
		progressImage.setOnClickListener(this);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// Settings are applied before loadUrl so the first page already runs with JavaScript and
		// zoom.
		webViewSetting();
		mWebView.loadUrl(url);

		// The screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new AndroidChromeClient());
		
	}

	public void webViewSetting() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setSupportZoom(true);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every tapped link in this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	class AndroidChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Only a progress of exactly 100 hides the bar, and nothing here makes it visible
			// again.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title image is the only view that uses this listener.
		case R.id.progressImage:
			this.finish();
			break;
		default:
			break;
		}
	}

}
