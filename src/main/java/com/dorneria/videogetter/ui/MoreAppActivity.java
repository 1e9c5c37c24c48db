/*
 * Shows the page named by the url_more_app string resource in the more_app layout's WebView.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorneria.videogetter.R;

/**
 * Shows the page of the maker's other apps.
 */
public class MoreAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the lookup below, which finds the WebView in this layout.
		setContentView(R.layout.more_app);
		((WebView) findViewById(R.id.webView)).loadUrl(getString(R.string.url_more_app));
	}
}
