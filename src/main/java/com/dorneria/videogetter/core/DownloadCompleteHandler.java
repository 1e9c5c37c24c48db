/*
 * Turns each message carrying a finished task's name into a status-bar notification that reopens
 * MainActivity when tapped, and logs the completion. The notification service is looked up once,
 * in the constructor, from the activity passed in.
 */
package com.dorneria.videogetter.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.ui.MainActivity;

public class DownloadCompleteHandler extends Handler {
	private static final String TAG = "DownloadCompleteHandler";
	private MainActivity mainActivity;
	private NotificationManager mNotificationManager;
	/**
	 * Notification id, incremented after each post so every completion gets its own notification
	 * instead of replacing the previous one; it starts at 7777.
	 */
	private int id = 7777;

	public DownloadCompleteHandler(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mNotificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a String, or this cast throws ClassCastException.
		String taskName = (String) msg.obj;
		Intent intent = new Intent(mainActivity, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mainActivity, 0, intent, 0);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_download;
		notification.tickerText = "Finished downloading " + taskName;
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(id++, notification);
		Log.i(TAG, "Finished downloading " + taskName);
	}
}
