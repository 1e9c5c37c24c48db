/*
 * Site-specific parser contract: turn a page URL or its HTML into download tasks, then release
 * resources.
 */
package com.dorneria.videogetter.core;

import java.util.List;

public interface Downloader {
	public List<DownloadInfo> parseURL(String URL) throws Exception;

	public List<DownloadInfo> parseHTML(String HTML) throws Exception;

	public void destroy();

}
