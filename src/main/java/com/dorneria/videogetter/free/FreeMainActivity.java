/*
 * Configures the free build by setting shared Settings fields once, when the class loads, then
 * leaves all activity behaviour to MainActivity.
 */
package com.dorneria.videogetter.free;

import android.os.Bundle;

import com.dorneria.videogetter.ui.MainActivity;
import com.dorneria.videogetter.ui.Settings;

public class FreeMainActivity extends MainActivity {
    
    static{
    	// Static initializer runs before any instance exists, so these values are already set when
    	// super.onCreate runs.
    	Settings.PREMIUM_VERSION = false;
    	Settings.GOOGLE_PLAY_ID = "com.dorneria.videogetter.lite";
    	Settings.ADMOB_ID = "YOUR_ADMOB_ID";
    	Settings.AD_PROVIDER = Settings.AD_PROVIDER_ADMOB;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

}
