/*
 * Static bridge between screens: activities are stored in these public fields, and other classes
 * reach MainActivity's tab navigation and common dialogs through them. Every navigation call
 * forwards to mainActivity, so it must be set before any of them runs. The showDialog overloads
 * turn resource ids into strings and end in one builder with a single yes button that just closes
 * the dialog.
 */
package com.dorneria.videogetter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorneria.videogetter.R;

public class GuiUtil {

	public static VideoActivity2 videoMasterActivity;
	public static BrowserActivity browserActivity;
	public static ProgressActivity progressActivity;
	
	public static MainActivity mainActivity;
	
	/**
	 * Defaults openNewActivity to true.
	 */
	public static void showActivity(String activityId, Intent intent) {
		mainActivity.showActivity(activityId, intent, true);
	}

	public static void showActivity(String activityId, Intent intent, boolean openNewActivity) {
		mainActivity.showActivity(activityId, intent, openNewActivity);
	}
	public static void selectedTab(int tabIndex) {
		mainActivity.setSelectedTab(tabIndex);
	}

	public static void showDialog(Context context, int title, int msg) {
		showDialog(context, context.getResources().getString(title), context.getResources().getString(msg));
	}
	
	public static void showDialog(Context context, int title, String msg) {
		showDialog(context, context.getResources().getString(title), msg);
	}

	public static void showDialog(Context context, String title, String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton(R.string.yes, null);

		ad.show();
	}
	
	public static void showErrorDialog(Context context, String errorMessage) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.title_error);
		// The error text is appended right after the resource string, with no separator.
		ad.setMessage(context.getResources().getString(R.string.unknown_error_occurred) + errorMessage);
		ad.setPositiveButton(R.string.yes, null);

		ad.show();
	}
	
	/**
	 * Exit confirmation that back or an outside tap cannot dismiss; yes resets
	 * Settings.lastTabIndex to 0 before finishing MainActivity, and no only cancels the dialog.
	 */
	public static void confirmExit(final MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.confirm_exit)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Settings.lastTabIndex = 0;
								activity.finish();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
