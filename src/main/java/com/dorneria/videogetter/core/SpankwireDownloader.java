/*
 * Builds a single download task from a video page. parseURL first rewrites a mobile page URL to
 * its desktop form, fetches the page as GBK and passes the HTML to parseHTML. parseHTML keeps the
 * last title seen before the first flashvars.video_url line, takes the first double-quoted value
 * on that line, unescapes it and URL-decodes it twice. The file name joins the title with the
 * extension found before any query string. A page without that line raises DownloadException.
 */
package com.dorneria.videogetter.core;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class SpankwireDownloader implements Downloader {
	/**
	 * Group 1 is the underscore-separated title slug, group 2 the numeric id.
	 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("http://mobile\\.spankwire\\.com/video/show/title/([a-zA-Z0-9_]+)/id/([0-9]+)");

	public void destroy() {
	}

	public List<DownloadInfo> parseHTML(String html) throws Exception {
		BufferedReader in = new BufferedReader(new StringReader(html));
		String line = null;
		String title = null;
		String videoInfoLabel = null;

		while ((line = in.readLine()) != null) {
			if (line.indexOf("<title>") > -1) {
				title = getTitle(line);
			} else if (line.indexOf("flashvars.video_url") > -1) {
				videoInfoLabel = line;
				break;
			}
		}

		in.close();

		// A page without the video_url line holds no resource.
		if (videoInfoLabel == null) {
			throw new DownloadException("No resource found.");
		}
		String orgURL = getURL(videoInfoLabel);
		String url = formatURL(orgURL);
		String ext = getExtension(url);

		List<DownloadInfo> taskList = new ArrayList<DownloadInfo>();
		DownloadInfo aDownloadTask = new DownloadInfo();
		aDownloadTask.setOrgfileUrl(orgURL);
		aDownloadTask.setSrcfileUrl(url);
		aDownloadTask.setDestFileName(title + "." + ext);
		taskList.add(aDownloadTask);

		return taskList;
	}

	public List<DownloadInfo> parseURL(String strUrl) throws Exception {
		strUrl = convert2PcURL(strUrl);
		URL url = new URL(strUrl);
		String html = Utils.getHTML(url, "GBK");

		return parseHTML(html);
	}

	/**
	 * Title my_hot_clip with id 123 becomes the path My-Hot-Clip/video123 on the desktop host; a
	 * URL that does not match the pattern is returned unchanged.
	 */
	public String convert2PcURL(String mbURL) {
		String pcURL = mbURL;
		Matcher matcher = URL_PATTERN.matcher(mbURL);

		if (matcher.find()) {
			String title = matcher.group(1);
			title = convert2PcTitle(title);
			String id = matcher.group(2);
			pcURL = "http://www.spankwire.com/" + title + "/video" + id;
		}

		return pcURL;
	}

	/**
	 * Each underscore part longer than one character gets its lowercase first letter raised by the
	 * ASCII offset 32, and every part adds a dash. Single-character parts contribute only the
	 * dash, so "a_b_xy" becomes "--Xy".
	 */
	private String convert2PcTitle(String mbTitle) {
		String[] tArray = mbTitle.split("_");
		StringBuilder sBuilder = new StringBuilder();

		for (String t : tArray) {
			char c0 = 0;
			if (t.length() > 1) {
				c0 = t.charAt(0);
				if (c0 >= 'a' && c0 <= 'z') {// 小写字母变成大写
					c0 = (char) (t.charAt(0) - 32);
				}

				sBuilder.append(c0);
			}
			if (t.length() > 1) {
				String sub = t.substring(1);
				sBuilder.append(sub);
			}

			sBuilder.append("-");
		}

		// Removes the trailing dash; split always yields at least one part, so the builder holds
		// at least one dash here.
		sBuilder.deleteCharAt(sBuilder.length() - 1);
		return sBuilder.toString();
	}

	private String getTitle(String titleLine) {
		String key = "<title>";
		int startIdx = titleLine.indexOf(key) + key.length();
		int endIdx = titleLine.indexOf("</title>", startIdx);

		return titleLine.substring(startIdx, endIdx);
	}

	private String getURL(String videoInfoRow) {
		int idx0 = videoInfoRow.indexOf("\"");
		int startIdx = idx0 + 1;
		int endIdx = videoInfoRow.indexOf("\"", startIdx);

		// The check endIdx > startIdx rejects both a missing closing quote and an empty quoted
		// value.
		if (endIdx > -1 && endIdx > startIdx) {
			return videoInfoRow.substring(startIdx, endIdx);
		}

		return null;
	}

	private String getExtension(String url) {
		int askMarkIdx = url.indexOf("?");
		// without a query string the extension runs to the end
		int endIdx = askMarkIdx > -1 ? askMarkIdx : url.length();
		// Searches backward from the '?' (or the end); with no dot, dotIdx is -1 and the substring
		// starts at index 0.
		int dotIdx = url.lastIndexOf(".", endIdx);

		// The extension lies between the last dot and the first '?', e.g. v.mp4?t=1.5 gives mp4.
		return url.substring(dotIdx + 1, endIdx);
	}

	public String formatURL(String originalURL)
			throws UnsupportedEncodingException {
		String newURL = StringEscapeUtils.unescapeJava(originalURL);
		newURL = URLDecoder.decode(newURL, "UTF-8");
		// The second decode handles a value percent-encoded twice: %253A becomes %3A, then ':'.
		newURL = URLDecoder.decode(newURL, "UTF-8");// 解码两次
		return newURL;
	}

}
