/*
 * Process-wide registry of download tasks held in one static list, with every method synchronized
 * on the class so callers on different threads go through one lock.
 */
package com.dorneria.videogetter.core;

import com.dorneria.videogetter.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {
	private static List<DownloadInfo> downloadTaskList = new ArrayList<DownloadInfo>();

	public static synchronized boolean contains(String url) {
		for (DownloadInfo task : downloadTaskList) {
			// Matches by source URL with null-aware equality, so a null url matches a task whose
			// source URL is null; null entries in the list are skipped.
			if (task != null && StringUtils.isEquals(url, task.getSrcfileUrl())) {
				return true;
			}
		}

		return false;
	}

	public static synchronized void addDownloadTask(DownloadInfo downloadTask) {
		downloadTaskList.add(downloadTask);
	}

	public static synchronized void addDownloadTaskList(List<DownloadInfo> aDownloadTaskList) {
		downloadTaskList.addAll(aDownloadTaskList);
	}

	public static synchronized void removeDownloadTask(DownloadInfo downloadTask) {
		downloadTaskList.remove(downloadTask);
	}

	public static synchronized void clearDownloadTaskList() {
		downloadTaskList.clear();
	}

	public static synchronized List<DownloadInfo> getDownloadTaskList() {
		return downloadTaskList;
	}
}
