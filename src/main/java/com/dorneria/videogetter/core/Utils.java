/*
 * Static helpers for fetching web pages and titles, downloading files in the background, and
 * cleaning up names, sizes, domains and YouTube URLs. Page and title readers open a connection
 * that sends a desktop Firefox User-Agent, read it line by line and close the reader in finally.
 * Every title reader passes the first line containing <title> to getTitle(String). download starts
 * a daemon thread that registers a DownloadInfo with DownloadTaskManager, repeats doDownloadTask
 * until progress reaches the reported length, and reports to the DownloadListener.
 */
package com.dorneria.videogetter.core;

import android.util.Log;

import com.dorneria.videogetter.common.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private final static String TAG = "Utils";

	public static final String USER_AGENT_FIREFOX = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:17.0) Gecko/20100101 Firefox/17.0";

	public static final String BASE64_ENCODED_PUBLICKEY_1 = "YOUR_PUBLIC_KEY_PART_1";

	public static final String BASE64_ENCODED_PUBLICKEY_2 = "YOUR_PUBLIC_KEY_PART_2";

	public static final String BASE64_ENCODED_PUBLICKEY_3 = "YOUR_PUBLIC_KEY_PART_3";

	public static final String BASE64_ENCODED_PUBLICKEY_4 = "YOUR_PUBLIC_KEY_PART_4";

	public static final String SKU_MANAGED_SITES = "managed_sites";

	public static final String TEST_PRODUCT_ID_PURCHASED = "android.test.purchased";

	public static final String TEST_PRODUCT_ID_CANCLED = "android.test.canceled";

	public static final int DOWNLOAD_MIN_SIZE = 500 * 1024;

	public static final String DEFAULT_CHARSET = "utf-8";

	public static final String CHARSET_GBK = "GBK";

	public static final String CHARSET_GB2312 = "GB2312";
	
	public static final int MEGA_BYTE = 1024 * 1024;
	
	/**
	 * Indexed by power of 1024, so SIZE_UNITS[i] labels a value divided by 1024^i in formatSize.
	 */
	private static final String SIZE_UNITS[] = { "B", "K", "M", "G", "T", "P", "E" };

	private final static Pattern DOMAIN_PATTERN = Pattern.compile("[a-z0-9\\-]+\\.(com|cn|jp|in|org|net|mil|edu|(co\\.[a-z].))", Pattern.CASE_INSENSITIVE);

	public static final String[] ANDROID_RESERVED_CHARS = { "|", "\\", "?", "*", "<", "\"", ":", ">" };

	public static final String[] VIDEO_FORMAT = { "mp4", "flv", "f4v", "3gp", "webm", "avi", "mts", "wmv", "mov", "mpeg" };

	public static String getHTML(URL url) throws Exception {

		return getHTML(url, DEFAULT_CHARSET);
	}

	/**
	 * Lines are rejoined with "\n", so original line endings become "\n" and the result always
	 * ends in a newline unless the page is empty.
	 */
	public static String getHTML(URL url, String encode) throws Exception {

		StringBuilder html = new StringBuilder();
		String lineString = null;
		BufferedReader br = null;
		try {

			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent", USER_AGENT_FIREFOX);
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), encode));
			while ((lineString = br.readLine()) != null) {
				html.append(lineString);
				html.append("\n");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}

		return html.toString();
	}

	public static String getTitle(URLConnection conn) throws Exception {

		return getTitle(conn, DEFAULT_CHARSET);
	}

	/**
	 * Stops at the first line containing <title> and returns "" if none is found; the tag and
	 * closing tag must sit on that same line for getTitle(String) to work.
	 */
	public static String getTitle(URLConnection conn, String encode) throws Exception {

		String lineString = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), encode));
			while ((lineString = br.readLine()) != null) {
				if (lineString.indexOf("<title>") > -1) {
					return getTitle(lineString);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}

		return "";
	}

	public static String getTitleFromSource(String source) throws Exception {

		return getTitleFromSource(source, DEFAULT_CHARSET);
	}

	public static String getTitleFromUrl(String sUrl, String encode) throws Exception {

		String lineString = null;
		BufferedReader br = null;
		try {

			URL url = new URL(sUrl);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent", USER_AGENT_FIREFOX);
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), encode));
			while ((lineString = br.readLine()) != null) {
				if (lineString.indexOf("<title>") > -1) {
					return getTitle(lineString);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}

		return "";
	}

	public static String getTitleFromSource(String source, String encode) throws Exception {

		String lineString = null;
		BufferedReader br = null;
		try {
			// source.getBytes() uses the platform default charset and the reader decodes with
			// encode, so both must agree for non-ASCII titles to survive.
			br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(source.getBytes()), encode));
			while ((lineString = br.readLine()) != null) {
				if (lineString.indexOf("<title>") > -1) {
					return getTitle(lineString);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (br != null) {
				br.close();
			}
		}

		return "";
	}

	public static void download(final String urlStr, final String destFileName, final DownloadListener downloadListener) throws Exception {

		SdLog.i(TAG, "downloading " + destFileName);
		// Runs on its own thread, so the caller returns at once; failures reach
		// downloadListener.onException instead of being thrown to the caller.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadInfo downloadTask = new DownloadInfo();
				downloadTask.setSrcfileUrl(urlStr);
				downloadTask.setDestFileName(destFileName);

				try {

					DownloadTaskManager.addDownloadTask(downloadTask);
					// Each pass sets progress and content length on the task, and the loop repeats
					// until progress is no longer below the length, sleeping three seconds between
					// passes.
					while (downloadTask.getProgress() < downloadTask.getContentLength()) {

						doDownloadTask(downloadTask, urlStr, destFileName, downloadListener);
						Thread.sleep(3 * 1000);
					}
					DownloadTaskManager.removeDownloadTask(downloadTask);
				} catch (FileNotFoundException e) {
					SdLog.e(TAG, "FileNotFoundException is thrown");
					SdLog.e("Util", e.getMessage(), e);
					DownloadTaskManager.removeDownloadTask(downloadTask);
					downloadListener.onException(e);
				} catch (Throwable t) {
					SdLog.e(TAG, "Throwable is thrown");
					SdLog.e("Util", t.getMessage(), t);
					DownloadTaskManager.removeDownloadTask(downloadTask);
					downloadListener.onException(t);
				}
			}
		});

		// As a daemon, the thread does not keep the JVM alive on its own.
		t.setDaemon(true);
		t.start();
	}

	private static void doDownloadTask(DownloadInfo downloadTask, String urlStr, String destFileName, DownloadListener downloadListener) throws Exception {

		InputStream is = null;
		OutputStream os = null;

		SdLog.i(TAG, "dowloading " + urlStr + " to " + destFileName);

		try {
			// All spaces are removed from the URL rather than encoded.
			URL url = new URL(urlStr.replace(" ", ""));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置下载的位置
			conn.setRequestProperty("Rang", "bytes=" + downloadTask.getProgress() + "-");

			is = conn.getInputStream();
			// HttpURLConnection reports -1 here when the server sends no Content-Length.
			int contentLen = conn.getContentLength();

			os = new FileOutputStream(destFileName);

			int length = 0;
			int total = 0;
			byte[] buf = new byte[512];
			downloadTask.setContentLength(contentLen);

			// Copies in 512-byte chunks, storing the running byte count of this pass as progress
			// after each write.
			while ((length = is.read(buf)) > 0) {
				os.write(buf, 0, length);
				total += length;
				downloadTask.setProgress(total);
			}
			// The listener's finish is called at the end of every pass, before the connection is
			// disconnected.
			downloadListener.finish(destFileName);
			conn.disconnect();
		} catch (Exception e) {
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					SdLog.e(TAG, e.getMessage(), e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					SdLog.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Returns the first VIDEO_FORMAT entry found anywhere in the URL, in array order, so
	 * "clip.mp4" gives "mp4"; empty or unmatched input gives null.
	 */
	public static String getVideoTypeFromURL(String url) {

		if (!StringUtils.isEmpty(url)) {
			for (String format : VIDEO_FORMAT) {
				if (url.indexOf(format) > -1) {
					return format;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Unknown or null content types give "" rather than null, unlike getVideoTypeFromURL.
	 */
	public static String getVideoTypeFromContentType(String contentType) {

		String result = null;
		if ("video/mp4".equals(contentType)) {
			result = "mp4";
		} else if ("video/x-flv".equals(contentType)) {
			result = "flv";
		} else if ("video/3gpp".equals(contentType)) {
			result = "3gp";
		} else if ("video/x-msvideo".equals(contentType)) {
			result = "avi";
		} else if ("video/webm".equals(contentType)) {
			result = "webm";
		} else if ("video/ogg".equals(contentType)) {
			result = "ogv";
		} else {
			Log.d(TAG, "content type not matched : " + contentType);
			result = "";
		}

		return result;
	}
	
	/**
	 * Tries units from E down to K and uses the first power of 1024 that size strictly exceeds,
	 * e.g. 1536 gives "1.5 K"; 1024 itself and smaller values come back as the bare number with no
	 * unit.
	 */
	public static String formatSize(long size) {
		for (int i = 6; i > 0; i--) {
			double step = Math.pow(1024, i);
			if (size > step) {
				return String.format("%3.1f %s", size / step, SIZE_UNITS[i]);
			}
		}
		return Long.toString(size);
	}

	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The base-1024 exponent is taken from logarithms, e.g. 1536 gives 1, so the result is
		// "1.5 KB"; zero and negative sizes return "0" before the logarithm is taken.
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static String getTitle(String titleTag) {

		String titleTagStr = "<title>";
		// Text starts just after the first <title>, and the closing tag is searched from there, so
		// both must be on the given line.
		int startPos = titleTag.indexOf(titleTagStr) + titleTagStr.length();
		int endPos = titleTag.indexOf("</title>", startPos);
		return titleTag.substring(startPos, endPos);
	}

	public static String extractDomains(String domains) {

		if (domains == null) {
			throw new IllegalArgumentException("domains to extract");
		}
		String result = null;
		Matcher m = DOMAIN_PATTERN.matcher(domains);
		if (m.find()) {
			result = m.group(0);
		}
		return result;
	}

	public static String removeAndroidReservedChars(String source) {

		// Each reserved character is removed outright, not replaced, so "a:b?c" becomes "abc".
		for (String reservedChar : ANDROID_RESERVED_CHARS) {
			source = source.replace(reservedChar, "");
		}
		return source;
	}

	public static String removeRangeOfYoutube(String url) {

		// Removes a numeric byte range parameter such as "&range=0-1000", with either case of the
		// first letter.
		return url.replaceAll("&[rR]ange=[0-9]{1,12}-[0-9]{1,12}", "");
	}

	/**
	 * 编辑YouTube的视频URL
	 */
	public static String editYoutubeMp4URL(String orgURL) {
	
		// The URL must contain "?" because the path is split off at its index.
		int askMarkIdx = orgURL.indexOf("?");
		String path = orgURL.substring(0, askMarkIdx);
		String paramString = orgURL.substring(askMarkIdx + 1);
		StringBuilder sb = new StringBuilder(path);
		sb.append("?");
		String[] params = paramString.split("&");
		int index = -1;
		String paramName = null;
		for (String param : params) {
			index = param.indexOf("=");
			// Parameters with no "=" or an empty name are dropped along with the named ones.
			if (index > 0) {
				paramName = param.substring(0, index);
				if (paramName.equals("algorithm0")
						|| paramName.equals("burst")
						|| paramName.equals("cpn")
						|| paramName.endsWith("factor")
						|| paramName.equals("keepalive")
						|| paramName.equals("lmt")) {
					continue;
				}
				sb.append(param);
				sb.append("&");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
}
