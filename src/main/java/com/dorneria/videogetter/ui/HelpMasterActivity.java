/*
 * Tabbed help screen: after the MyTabActivity setup it adds a supported-sites tab and a usage tab,
 * each backed by its own activity, then opens tab 0, the first one added.
 */
package com.dorneria.videogetter.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.dorneria.videogetter.R;

public class HelpMasterActivity extends MyTabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		initTab();
	}

	private void initTab() {
		Resources res = getResources();
		addTab(res.getString(R.string.tab_title_supported_site), new Intent(this, SupportSiteActivity.class));
		addTab(res.getString(R.string.title_usage), new Intent(this, UsageActivity.class));
		
		showTab(0);
	}

}
