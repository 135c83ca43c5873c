/*
 * Shows an ad page in a WebView. The launching intent gives a title and a URL, and only http or
 * https URLs are loaded, both at start and when a link in the page is followed. A chrome client
 * moves a progress bar and hides it at 100. The back key steps back through the WebView history
 * before it closes the screen.
 */
package com.pelreren.aishangmei.activity.today;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aishangwo.R;

public class TodayADActivity extends Activity {
	
	private WebView today_ad_webView;
	private ProgressBar today_ad_progressbar;
	private TextView today_ad_name;
	private Dialog dialog;
	private ImageView back_today_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_ad_activity);
		Intent intent = getIntent();
		
		back_today_btn = (ImageView)findViewById(R.id.back_today_btn);
		today_ad_name = (TextView)findViewById(R.id.today_ad_name);
		today_ad_progressbar =(ProgressBar)findViewById(R.id.today_ad_progressbar);
		today_ad_webView = (WebView)findViewById(R.id.today_ad_webView);
		today_ad_webView.getSettings().setJavaScriptEnabled(true);
		today_ad_webView.getSettings().setAllowFileAccess(false);
		today_ad_webView.getSettings().setBuiltInZoomControls(true);
		today_ad_webView.getSettings().setSupportZoom(true);
		today_ad_webView.getSettings().setAppCacheEnabled(true);
		today_ad_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		today_ad_webView.setWebViewClient(new MyWebViewClient());
		today_ad_webView.setWebChromeClient(new MyWebChromeClient());
		today_ad_name.setText(intent.getStringExtra("AD_name"));
		String adUrl = intent.getStringExtra("AD_url");
		if (isWebUrl(adUrl)) {
			today_ad_webView.loadUrl(adUrl);
		}
		back_today_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launching intent is passed back as the result data.
				TodayADActivity.this.setResult(RESULT_CANCELED, TodayADActivity.this.getIntent());
		   		finish();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed here so that page history is walked first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Leaving here sets no result, so the caller gets RESULT_CANCELED with no data, unlike the
	 * header button.
	 */
	private void back() {
		if (today_ad_webView.canGoBack())
			today_ad_webView.goBack();
		else
			finish();
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			today_ad_progressbar.setProgress(newProgress);
			today_ad_progressbar.postInvalidate();
			if (newProgress == 100) {
				today_ad_progressbar.setVisibility(View.GONE);
			}
		}

	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			view.getContentHeight();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}

	}
}
