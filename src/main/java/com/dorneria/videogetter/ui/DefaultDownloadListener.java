/*
 * Download listener that ignores start, progress and finish and only reports failures: onException
 * posts a message to the GUI handler, with fixed text for a missing file and the exception's own
 * message otherwise.
 */
package com.dorneria.videogetter.ui;

import android.os.Message;

import com.dorneria.videogetter.core.DownloadListener;

import java.io.FileNotFoundException;

public class DefaultDownloadListener implements DownloadListener {
	private GuiUpdateHandler guiUpdateHandler;
	
	public DefaultDownloadListener(GuiUpdateHandler guiUpdateHandler) {
		this.guiUpdateHandler = guiUpdateHandler;
	}

	@Override
	public void initialize() {
		
	}

	@Override
	public void fresh() {
		
	}

	@Override
	public void finish(String destFileName) {

	}

	@Override
	public void onException(Throwable t) {
		Message msg = guiUpdateHandler.obtainMessage();
		if (t instanceof FileNotFoundException) {
			msg.obj = "File not found. Please try again.";
		} else {
			msg.obj = t.getMessage();
		}
		guiUpdateHandler.sendMessage(msg);
	}

}
