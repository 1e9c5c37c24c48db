/*
 * Handler that shows each message's obj, which must be a String, as an "Info" dialog on
 * MainActivity.
 */
package com.dorneria.videogetter.ui;

import android.os.Handler;
import android.os.Message;

public class GuiUpdateHandler extends Handler
{
	private MainActivity target;

	public GuiUpdateHandler(MainActivity target) {
		this.target = target;		
	}

	public void handleMessage(Message msg) {
		String msgData = (String) msg.obj;
		GuiUtil.showDialog(target, "Info", msgData);
	} 
}
