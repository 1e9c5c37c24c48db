package com.dorneria.videogetter.ui;

import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.vending.billing.IInAppBillingService;
import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.AndroidLogService;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.dorneria.videogetter.core.SdLog;
import com.dorneria.videogetter.core.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: a tab bar over the selected tab's screen. Tab 1 (download) shows no screen of
 * its own; it opens the dialog of the resources found on the current page.
 */
public class MainActivity extends ActivityGroup {
	private static final String TAG = "MainActivity";
	static final int DOWNLOAD_TAB = 1;

	/** Tab labels, which are also the ids of the tabs' activities; filled at start. */
	public static String[] MENU_TEXT_ARRAY;
	public static int[] menuGridViewSelectedImgs = { R.drawable.icon_home_selected, R.drawable.icon_download,
			R.drawable.icon_storage_selected, R.drawable.icon_help_selected, R.drawable.icon_menu2 };
	public static int[] menuGridViewUnSelectedImgs = { R.drawable.icon_home, R.drawable.icon_download,
			R.drawable.icon_storage, R.drawable.icon_help, R.drawable.icon_menu };
	private static final Class<?>[] TAB_ACTIVITIES = { BrowserActivity.class, null, VideoActivity2.class,
			HelpMasterActivity.class, MenuActivity.class };
	public static final int TAB_BG_COLOR = Color.rgb(32, 181, 227);
	/** Where downloads and favorites.txt are kept; made at start. */
	public static File STORAGE_DIRECTORY;

	public int highLightPosition = 0;
	private ViewFlipper viewFlipper;
	private TabAdapter tabAdapter;
	private DownloadConfrimHandler downloadConfrimHandler;
	private AdView adView;
	private IInAppBillingService billingService;

	private ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CountImageView, which the tab bar inflates, reads its images through mainActivity.
		GuiUtil.mainActivity = this;
		Settings.load(this);
		STORAGE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "VideoGetter");
		STORAGE_DIRECTORY.mkdirs();
		SdLog.init(new AndroidLogService(), STORAGE_DIRECTORY.getPath() + File.separator);
		SiteLockMananger.initialize();

		Resources res = getResources();
		MENU_TEXT_ARRAY = new String[] { res.getString(R.string.tab_home), res.getString(R.string.tab_download),
				res.getString(R.string.tab_videos), res.getString(R.string.tab_help),
				res.getString(R.string.tab_title_menu) };

		setContentView(R.layout.activity_main);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		GridView tabBar = (GridView) findViewById(R.id.gridView1);
		tabBar.setNumColumns(MENU_TEXT_ARRAY.length);
		tabAdapter = new TabAdapter(this);
		tabBar.setAdapter(tabAdapter);
		tabBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectTab(position);
			}
		});
		downloadConfrimHandler = new DownloadConfrimHandler(this);

		if (!Settings.PREMIUM_VERSION && Settings.AD_PROVIDER == Settings.AD_PROVIDER_ADMOB) {
			adView = new AdView(this, Settings.ADMOB_ID);
			adView.setAdListener(new MyAdListener());
			((ViewGroup) findViewById(R.id.admobView)).addView(adView);
			adView.loadAd(new AdRequest());
		}

		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

		selectTab(0);
	}

	/**
	 * Shows tab position's screen, or for the download tab the dialog of the detected resources.
	 * Help and menu are built anew each time, so they follow the current edition.
	 */
	private void selectTab(int position) {
		if (position == DOWNLOAD_TAB) {
			Message msg = downloadConfrimHandler.obtainMessage();
			msg.obj = new ArrayList<DownloadInfo>(DownloadTaskManager.getDownloadTaskList());
			downloadConfrimHandler.sendMessage(msg);
		} else {
			showActivity(MENU_TEXT_ARRAY[position], new Intent(this, TAB_ACTIVITIES[position]), position > 2);
			setSelectedTab(position);
		}
	}

	/**
	 * Shows the activity under activityId in the content area. openNewActivity restarts it with
	 * this intent; otherwise an activity already started for the same intent is shown as it is.
	 */
	public void showActivity(String activityId, Intent intent, boolean openNewActivity) {
		if (openNewActivity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		View view = getLocalActivityManager().startActivity(activityId, intent).getDecorView();
		viewFlipper.removeAllViews();
		viewFlipper.addView(view);
	}

	public void setSelectedTab(int tabIndex) {
		highLightPosition = tabIndex;
		tabAdapter.notifyDataSetChanged();
	}

	/** The download tab's count follows DownloadTaskManager's list. */
	public void updateDownloadResourceCount() {
		tabAdapter.notifyDataSetChanged();
	}

	public void resetDownloadResourceCount() {
		updateDownloadResourceCount();
	}

	/** The task joins the progress list here, on the UI thread that the list is read from. */
	public void doDownload(DownloadInfo downloadTask) {
		downloadTask.setRunning(true);
		DownloadProgressManager.addDownloadTask(downloadTask);
		if (GuiUtil.progressActivity != null) {
			GuiUtil.progressActivity.notifyAdapterDataSetChanged();
		}
		new DownloadAsyncTask().execute(downloadTask);
	}

	/**
	 * Asks the store whether the premium item is paid. Paid: premium is turned on and saved, the
	 * sites unlock, the ad goes and the tab shown is built again for premium. Unpaid: the app says
	 * so and stays free.
	 */
	public void purchaseInAppProduct() {
		try {
			Bundle owned = billingService == null ? null
					: billingService.getPurchases(3, getPackageName(), "inapp", null);
			if (owned != null && owned.getInt("RESPONSE_CODE") == 0
					&& owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(Utils.SKU_MANAGED_SITES)) {
				Settings.PREMIUM_VERSION = true;
				Settings.save(this);
				SiteLockMananger.initialize();
				if (adView != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
					adView = null;
				}
				selectTab(highLightPosition);
			} else {
				Toast.makeText(this, R.string.trial, Toast.LENGTH_LONG).show();
			}
		} catch (RemoteException e) {
			SdLog.e(TAG, e.getMessage(), e);
			GuiUtil.showErrorDialog(this, e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		GuiUtil.confirmExit(this);
	}

	@Override
	protected void onDestroy() {
		Settings.save(this);
		FavoritesHelper.getInstance().saveFavorites();
		unbindService(billingConnection);
		super.onDestroy();
	}
}
