/*
 * Receives, as a Message, the list of downloadable resources found for the current page and asks
 * the user which ones to download. A missing or empty list ends in a toast. Outside the premium
 * build, a site that VideoSiteEnum reports locked gets a store prompt instead. Otherwise a dialog
 * lists the entries through DownloadableResourceListAdapter. Its download button hands each
 * checked entry, with its chosen name, to MainActivity.doDownload and then opens the progress tab.
 */
package com.dorneria.videogetter.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.dorneria.videogetter.core.VideoSiteEnum;

import java.util.ArrayList;

public class DownloadConfrimHandler extends Handler {
	private MainActivity mainActivity;
	/**
	 * Replaced for each dialog built in handleMessage. The download button's handler reads the
	 * checks and names from it, so it must belong to the dialog that is open.
	 */
	private DownloadableResourceListAdapter listAdapter;
	
	public DownloadConfrimHandler(MainActivity target) {
		mainActivity = target;
	}
	
    /**
     * msg.obj is cast to an ArrayList of DownloadInfo, and null and an empty list both end in the
     * toast.
     */
    public void handleMessage(Message msg) {
    	@SuppressWarnings("unchecked")
    	ArrayList<DownloadInfo> downloadTaskList = (ArrayList<DownloadInfo>)msg.obj;
    	if (downloadTaskList == null || downloadTaskList.size() == 0) {
			Toast.makeText(mainActivity, R.string.no_download_resources_found, Toast.LENGTH_LONG).show();
    	}
    	else {
    		// The locked check uses BrowserActivity.curURL, the page being browsed, not the
    		// resources' own URLs. A locked site stops here, before any dialog is built.
    		if (!Settings.PREMIUM_VERSION) {
        		String curURL = BrowserActivity.curURL;
	        	VideoSiteEnum videoSite = VideoSiteEnum.parseFromURL(curURL);
	        	if (videoSite !=null && videoSite.isLocked()) {
	        		showAuthorizeWarning();
	        		return;
	        	}
    		}
    		
    		
    		final ListView downloadResourceListView = new ListView(mainActivity);
    		listAdapter = new DownloadableResourceListAdapter(mainActivity, downloadTaskList);
    		downloadResourceListView.setAdapter(listAdapter);
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    		builder.setTitle(R.string.title_download);
    		builder.setView(downloadResourceListView);
    		
    		final AlertDialog dialog = builder.create();
    		final Resources resources = mainActivity.getResources();
    		// This listener only makes the button exist. Its click is replaced in onShow because a
    		// click routed through DialogInterface.OnClickListener closes the dialog, while the
    		// replacement keeps it open under any warning.
    		dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.title_download), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
    		// The empty listener still lets the click close the dialog.
    		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
    		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// The button can only be fetched once the dialog is shown, hence the show
					// listener.
					Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					posButton.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View view) {
							checkSelectedResourcesInAdapter(dialog, downloadResourceListView);
						}
					});
				}
			});
    		dialog.show();
    		// Let the file name fields in the dialog bring up the soft keyboard
    		dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	}
    }

    private void checkSelectedResources(AlertDialog dialog, ListView downloadResourceListView) {
    	int checkedCount = 0;
    	for (int i = 0; i < downloadResourceListView.getChildCount(); i ++) {
    		LinearLayout layout = (LinearLayout)downloadResourceListView.getChildAt(i);
    		if (layout != null) {
    			CheckBox checkBox = (CheckBox)layout.getChildAt(0);
    			EditText fileNameField = (EditText)layout.getChildAt(1);
    			String fileName = fileNameField.getText().toString();
    			if (checkBox.isChecked()) {
    				DownloadInfo downloadTask = DownloadTaskManager.getDownloadTaskList().get(i);
    				if (DownloadProgressManager.contains(downloadTask.getSrcfileUrl())) {
    					GuiUtil.showDialog(GuiUtil.mainActivity, R.string.title_warning, R.string.warn_resouce_downloading);
    					return;
    				}
    				downloadTask.setProgress(0L);
    				downloadTask.setDestFileName(fileName);
    				mainActivity.doDownload(downloadTask);
    				checkedCount ++;
    			}
    		}
    	}
    	if (checkedCount <= 0) {
    		GuiUtil.showDialog(GuiUtil.mainActivity, R.string.title_warning, R.string.err_resouce_not_checked);
    	}
    	else {
    		dialog.dismiss();
    		Intent intent = new Intent(GuiUtil.mainActivity, VideoActivity2.class);
			intent.putExtra("tab", "progress");
			GuiUtil.showActivity(MainActivity.MENU_TEXT_ARRAY[2], intent);
			GuiUtil.selectedTab(2);
    	}
    }
    
    private void showAuthorizeWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(GuiUtil.mainActivity);
		builder.setTitle(R.string.title_warning);
		TextView textView = new TextView(mainActivity);
		textView.setTextColor(Color.WHITE);
		textView.setText(R.string.download_premium);
		builder .setView(textView);
		builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market scheme opens the store app. When no activity handles it,
				// ActivityNotFoundException sends the same id to the store's web page instead.
				try {
					mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ Settings.GOOGLE_PLAY_ID)));
				} catch (ActivityNotFoundException anfe) {
					mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ Settings.GOOGLE_PLAY_ID)));
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
    	builder.show();
	}
    
    /**
     * Reads each entry's check and file name from the adapter, which keeps them for rows scrolled
     * out of sight too. Nothing starts while a checked entry is already downloading.
     */
    private void checkSelectedResourcesInAdapter(AlertDialog dialog, ListView downloadResourceListView) {
    	int checkedCount = 0;
    	ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    	listAdapter.notifyDataSetChanged();
    	// The first pass only checks. If any checked entry's URL is already in
    	// DownloadProgressManager, a warning shows and no entry starts, so no partial batch
    	// begins.
    	for (int i = 0; i < listAdapter.getCount(); i ++) {
    		if (listAdapter.isChecked(i)) {
    			DownloadInfo downloadTask = (DownloadInfo) listAdapter.getItem(i);
    			if (DownloadProgressManager.contains(downloadTask.getSrcfileUrl())) {
    				GuiUtil.showDialog(GuiUtil.mainActivity, R.string.title_warning, R.string.warn_resouce_downloading);
    				return;
    			}
    			checkedPositions.add(i);
    		}
    	}
    	// Progress is reset to 0, so DownloadAsyncTask asks for the range from byte 0 and
    	// truncates the .tmp file instead of resuming an earlier count.
    	for (int i : checkedPositions) {
    		DownloadInfo downloadTask = (DownloadInfo) listAdapter.getItem(i);
    		downloadTask.setProgress(0L);
    		// The name comes from the adapter, so an edit made in the dialog becomes the file
    		// name.
    		downloadTask.setDestFileName(listAdapter.getFileName(i));
    		mainActivity.doDownload(downloadTask);
    		checkedCount ++;
    	}
    	// With nothing checked, the dialog stays open behind a warning. Otherwise it closes and
    	// tab 2, the progress list, is selected.
    	if (checkedCount <= 0) {
    		GuiUtil.showDialog(GuiUtil.mainActivity, R.string.title_warning, R.string.err_resouce_not_checked);
    	}
    	else {
    		dialog.dismiss();
    		Intent intent = new Intent(GuiUtil.mainActivity, VideoActivity2.class);
			intent.putExtra("tab", "progress");
			GuiUtil.showActivity(MainActivity.MENU_TEXT_ARRAY[2], intent);
			GuiUtil.selectedTab(2);
    	}
    }
	
}
