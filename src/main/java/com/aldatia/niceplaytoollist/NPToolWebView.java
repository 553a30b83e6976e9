/*
 * Shows the page named by the "url" extra in a full-screen WebView with JavaScript on. With no
 * url, it shows an empty view.
 */
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 客服網頁：顯示 intent 中 "url" 的網頁
 */
public class NPToolWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		Log.i("NPToolList", "webview url " + url);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 連結留在本頁中開啟
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		if (url != null) webView.loadUrl(url);
	}
}
