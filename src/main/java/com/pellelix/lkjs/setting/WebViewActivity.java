/*
 * Shows a web page under a title bar. onCreate reads the "title" and "url" extras of the starting
 * intent, puts the title in the bar and loads the URL in a WebView with JavaScript on. The back
 * button finishes the activity. onResume and onPause report the screen's visible time to
 * MobclickAgent.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.R;

/**
 * 网页: shows the "url" extra under a title bar carrying the "title" extra.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		// Back closes only this activity, which returns to whichever screen started it.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		// The page is the one named by the caller's "url" extra, loaded once when the screen is
		// created.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent's onResume here is paired with its onPause below, so each visible period
		// of this screen is counted once.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
