/*
 * Holds the downloads that the progress screen shows, in one static list shared across the
 * process. contains matches by source URL and skips null entries, while add and remove go by
 * DownloadInfo's equals, so adding a duplicate does nothing. getDownloadTaskList returns the list
 * itself, and setDownloadTaskList replaces it.
 */
package com.dorneria.videogetter.ui;

import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.core.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadProgressManager {
	private static List<DownloadInfo> downloadTaskList = new ArrayList<DownloadInfo>();

	public static void setDownloadTaskList(List<DownloadInfo> aDownloadTaskList) {
		downloadTaskList = aDownloadTaskList;
	}

	public static boolean contains(String srcFileUrl) {
		for (DownloadInfo task: downloadTaskList) {
			if (task != null) {
				if (StringUtils.isEquals(task.getSrcfileUrl(), srcFileUrl)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void addDownloadTask(DownloadInfo downloadTask) {
		if (!downloadTaskList.contains(downloadTask)) {
			downloadTaskList.add(downloadTask);
		}
	}
	
	public static void removeDownloadTask(DownloadInfo downloadTask) {
		downloadTaskList.remove(downloadTask);
	}
	
	public static void clearDownloadTaskList() {
		downloadTaskList.clear();
	}
	
	public static List<DownloadInfo> getDownloadTaskList() {
		return downloadTaskList;
	}
}
