package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorneria.videogetter.R;

/**
 * Shows how to use the app: the help page.
 */
public class UsageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage);
		((WebView) findViewById(R.id.webView)).loadUrl(getString(R.string.help_page_url));
	}
}
