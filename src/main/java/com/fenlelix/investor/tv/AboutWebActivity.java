/*
 * Shows a title-less screen whose WebView loads about.html from the app's assets.
 */
package com.fenlelix.investor.tv;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.fenlelix.investor.tv.base.BaseActivity;

/**
 * 关于：网页形式，页面放在 assets 里
 */
public class AboutWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_web);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/about.html");
	}
}
