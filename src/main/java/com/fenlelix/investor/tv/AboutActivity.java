/*
 * Shows a title-less screen with the app name from resources and the version text from
 * CXContext.versionName, prefixed with 版本.
 */
package com.fenlelix.investor.tv;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.fenlelix.investor.tv.base.BaseActivity;
import com.fenlelix.investor.tv.frame.constant.CXContext;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; calling it afterwards makes
		// Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
		// versionName is filled by BaseApplication from the package info.
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + CXContext.versionName);
	}
}
