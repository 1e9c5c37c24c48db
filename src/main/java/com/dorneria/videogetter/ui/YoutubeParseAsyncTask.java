/*
 * Parses a YouTube page URL into download tasks in the background, then on the UI thread queues
 * each new one and shows any parse error.
 */
package com.dorneria.videogetter.ui;

import android.os.AsyncTask;

import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.dorneria.videogetter.core.Downloader;
import com.dorneria.videogetter.core.YoutubeDownloader2;

import java.util.List;

public class YoutubeParseAsyncTask extends AsyncTask<String, Integer, List<DownloadInfo>> {
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private Exception error;

	@Override
	protected List<DownloadInfo> doInBackground(String... params) {
		List<DownloadInfo> downloadTasks = null;
		
		if (params.length == 0)
			return null;
		
		String url = params[0];
		Downloader downloader = new YoutubeDownloader2();
		
		// On any parse error the result stays null, nothing is queued and the error is shown.
		try {
			downloadTasks = downloader.parseURL(url);
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
		}
		
		return downloadTasks;
	}

	@Override
	protected void onPostExecute(List<DownloadInfo> taskList) {
		if (error != null) {
			GuiUtil.showErrorDialog(GuiUtil.mainActivity, error.getMessage());
		}
		if (taskList != null) {
			for(DownloadInfo task : taskList){
				// Tasks whose source URL is already queued are skipped, and the count refreshes
				// after each added task.
				if (!DownloadTaskManager.contains(task.getSrcfileUrl())) {
					DownloadTaskManager.addDownloadTask(task);
					GuiUtil.mainActivity.updateDownloadResourceCount();
				}
			}
		}
	}

}
