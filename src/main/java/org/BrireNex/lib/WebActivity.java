/*
 * Shows a web page in a WebView, taking the address and an optional title from the "url" intent
 * extra, and keeps link navigation inside the view. The Up button in the action bar closes the
 * activity.
 */
package org.BrireNex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zuoye.app.R;

public class WebActivity extends Activity {
	private WebView mWebView;
	private final static String TAG = "SUN_WEB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		String url = "";
		if (getIntent() == null || getIntent().getStringExtra("url") == null) {
			this.finish();
		} else {
			url = getIntent().getStringExtra("url");
			if (url.length() == 0) {
				this.finish();
			}
		}

		mWebView = findViewById(R.id.web);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		WebSettings ws = mWebView.getSettings();
		ws.setSupportZoom(false); // 不支持页面缩放
		ws.setJavaScriptEnabled(true); // 支持javascript脚本
		ws.setBuiltInZoomControls(true);// 设置出现缩放工具
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The page's own title replaces the one set from the extra once it arrives.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// "###" puts the title first: "Help###page" shows the title Help and loads page, while a
		// leading "###" leaves the title unchanged.
		if (url.contains("###")) {
			final String split = "###";
			int position = url.indexOf(split);
			String web_url = url.substring(position + 3);
			if (position > 0) {
				String title = url.substring(0, position);
				setTitle(title);
			}
			mWebView.loadUrl(web_url);
		} else if (url.contains("##")) {
			final String split = "##";
			int position = url.indexOf(split);
			String web_url = url.substring(0, position);
			String title = url.substring(position + 2) + "的查询结果";
			setTitle(title);
			mWebView.loadUrl(web_url);
		} else {
			setTitle(url);
			mWebView.loadUrl(url);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
