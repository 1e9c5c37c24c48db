/*
 * Shows the visible video sites in a list and opens the tapped site's URL in the app's browser
 * tab. If the app is not the premium version, tapping a locked site instead asks whether to buy
 * premium, and the purchase is started through the main activity. When a browser activity already
 * exists, it is told to load the page and its tab is brought forward; otherwise a new one is
 * started in that tab. GuiUtil supplies the main and browser activities this screen works through.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.SiteTypeEnum;
import com.dorneria.videogetter.core.VideoSiteEnum;

public class SupportSiteActivity extends Activity {
	
	private static final String TAG = "SupportSiteActivity";
	private ListView listView;
	private String[] siteURLs;
	private Integer[] siteNames;
	private Integer[] siteLogos;
	private SiteTypeEnum[] siteTypes;
	
	IInAppBillingService mService;
	
	private String productID = "android.test.purchased";
	
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_sites);
		
		siteURLs = VideoSiteEnum.urls.toArray(new String[0]);
		siteNames = VideoSiteEnum.names.toArray(new Integer[0]);
		siteLogos = VideoSiteEnum.icons.toArray(new Integer[0]);
		siteTypes = VideoSiteEnum.types.toArray(new SiteTypeEnum[0]);
		
		final VideoSiteEnum[] videoSites = VideoSiteEnum.getVisibleSites();
		for (VideoSiteEnum videoSite : videoSites) {
			Log.d(TAG, "videoSite : " + videoSite.name());
		}
		
		listView = (ListView)this.findViewById(R.id.supportedSiteListView);
		
		SiteListAdapter adapter = new SiteListAdapter(this, videoSites);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes both siteURLs and videoSites, so row n of the visible
				// list must match entry n of VideoSiteEnum.urls.
				String url = siteURLs[position];
				// Premium users are never asked; other users are asked only for sites that report
				// themselves locked.
				boolean needAuth = !Settings.PREMIUM_VERSION && videoSites[position].isLocked();
				if (needAuth){
					showAuthorizeWarning(url);
				} else {
					openUrl(url);
				}
			}
        });
		
	}
    
    private void openUrl(String url){
    	// A non-null browser activity is reused, so its page changes instead of a second browser
    	// starting.
    	if (GuiUtil.browserActivity != null){
			switchBrowserActivity(url);
		} else {
			startBrowserActivity(url);
		}
    }
    
    
    private void showAuthorizeWarning(final String url){
		// The dialog is built on the main activity, so it appears in that window, while the
		// message view is created with this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(GuiUtil.mainActivity);
		builder.setTitle(R.string.title_warning);
		// Message of the dialog that will appear
		TextView textView = new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setText(R.string.download_premium);
		builder.setView(textView);
		// Button to start the premium purchase
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes only starts the purchase; the tapped site is not opened here.
				GuiUtil.mainActivity.purchaseInAppProduct();
			}
		});
		// Button to cancel this action
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		// Display the alert dialog
		builder.show();
	}
    
    private void switchBrowserActivity(String url){
		// The page is loaded into the existing browser first; the intent's url extra goes along
		// with the tab switch.
		GuiUtil.browserActivity.loadPage(url);
		Intent intent = new Intent(GuiUtil.mainActivity, BrowserActivity.class);
		intent.putExtra("url", url);
		// switch tab
		GuiUtil.showActivity(MainActivity.MENU_TEXT_ARRAY[0], intent, false);
		// update highlight position so the hightlight bar will switch to tab browser
		GuiUtil.selectedTab(0);
	}
    
    private void startBrowserActivity(String url){
		Intent intent = new Intent(GuiUtil.mainActivity, BrowserActivity.class);
		intent.putExtra("url", url);
		// Unlike the switch path, this call passes no trailing false argument and does not update
		// the highlight.
		GuiUtil.showActivity(MainActivity.MENU_TEXT_ARRAY[0], intent);
	}

}
