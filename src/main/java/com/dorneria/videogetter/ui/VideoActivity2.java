/*
 * Hosts two tabs, downloaded videos and downloads in progress, and registers itself as
 * GuiUtil.videoMasterActivity.
 */
package com.dorneria.videogetter.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.dorneria.videogetter.R;

public class VideoActivity2 extends MyTabActivity {
	
	private static final String TAG = "VideoActivity2";
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs are added before showTab, which picks one by index: 0 is downloaded, 1 is
        // downloading.
        initTab();
        setTitleText(R.string.tab_videos);
        GuiUtil.videoMasterActivity = this;
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        int tabIndex = 0;
        if (bundle != null){
        	String tab = (String) bundle.get("tab");
        	Log.d(TAG, "tab = " + tab);
        	// Only the extra tab="progress" opens the downloading tab; a missing or other value
        	// opens the downloaded list.
        	if ("progress".equals(tab)){
        		tabIndex = 1;
        	}
        }
        Log.d(TAG, "tabIndex = " + tabIndex);
        showTab(tabIndex);
    }
	
	private void initTab(){
		Resources res = getResources();
		addTab(res.getString(R.string.tab_title_downloaded), new Intent(this, VideoActivity.class));
		addTab(res.getString(R.string.tab_title_downloading), new Intent(this, ProgressActivity.class));
    }

}
