/*
 * Extracts video download tasks from a page. parseURL fetches the page as GBK and hands the HTML
 * to getDownloadTaskList, which records the title line and stops at the first line mentioning
 * VideoInfo. The quoted "f" value on that line is unescaped, URL-decoded twice and split on commas
 * into one task per file, each named after the page title with a running index.
 */
package com.dorneria.videogetter.core;

import com.dorneria.videogetter.common.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class Ku6Downloader implements Downloader {

	public List<DownloadInfo> parseURL(String strUrl) throws Exception {
		URL url = new URL(strUrl);
		String html = Utils.getHTML(url, "GBK");

		return parseHTML(html);
	}

	public List<DownloadInfo> parseHTML(String HTML) throws Exception {
		return getDownloadTaskList(HTML);
	}

	public void destroy() {
	}

	public List<DownloadInfo> getDownloadTaskList(String html) throws IOException {
		BufferedReader in = new BufferedReader(new StringReader(html));
		String line = null;
		String toptitle = null;
		String videoInfoLabel = null;

		while ((line = in.readLine()) != null) {
			if (line.startsWith("<title>")) {
				toptitle = Utils.getTitle(line);
			} else if (line.indexOf("App = {VideoInfo") > -1 || line.indexOf("A.VideoInfo =") > -1 || line.indexOf("VideoInfo") > -1) {
				if (line.indexOf("\"f\"") > -1) {
					videoInfoLabel = line;
				}

				break;
			}
		}

		in.close();

		if (videoInfoLabel == null) {
			return null;
		}

		List<DownloadInfo> taskList = new ArrayList<DownloadInfo>();

		// 取得视频的网络地址
		String srcfileURL = getVideoURL(videoInfoLabel);
		srcfileURL = formatURL(srcfileURL);// 将xxxx\u0026xxxx格式转换成xxxx&xxxx
		// The extension comes from the whole joined string, so it is the text after the last dot
		// of the last file, and every part shares it.
		String ext = StringUtils.getExtension(srcfileURL);// 取得视频类型

		String[] files = srcfileURL.split(",");

		int i = 1;

		for (String aFile : files) {
			DownloadInfo aDownloadTask = new DownloadInfo();
			aDownloadTask.setSrcfileUrl(aFile);

			// With title "Clip" and ext "mp4", three parts become Clip-1.mp4, Clip-2.mp4 and
			// Clip-3.mp4; a page with no title line yields "null-1.mp4".
			String destFileName = toptitle + "-" + (i++) + "." + ext;
			aDownloadTask.setDestFileName(destFileName);
			taskList.add(aDownloadTask);
		}

		return taskList;
	}

	public String getVideoURL(String videoInfoRow) {
		String key = "\"f\":\"";
		int startIdx = videoInfoRow.indexOf(key) + key.length();
		int endIdx = videoInfoRow.indexOf("\"", startIdx);
		return videoInfoRow.substring(startIdx, endIdx);
	}

	public String formatURL(String originalURL) throws UnsupportedEncodingException {
		String newURL = StringEscapeUtils.unescapeJava(originalURL);
		newURL = URLDecoder.decode(newURL, "UTF-8");
		newURL = URLDecoder.decode(newURL, "UTF-8");// 解码两次
		return newURL;
	}
}
