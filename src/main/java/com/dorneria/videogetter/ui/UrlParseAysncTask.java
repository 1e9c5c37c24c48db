/*
 * Probes a URL in the background to decide whether it is a downloadable video and, if so, queues
 * it. The probe sends the browser's cookies and reads only the headers. It rejects text, image and
 * script content types and files under the minimum size. For YouTube mp4 links it keeps whichever
 * of two URLs reports the larger length. The resulting DownloadInfo is added on the UI thread
 * unless a task with the same source URL is already queued.
 */
package com.dorneria.videogetter.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.dorneria.videogetter.core.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class UrlParseAysncTask extends AsyncTask<String, Integer, DownloadInfo> {
	
	private static final String TAG = "UrlParseAysncTask";

	@Override
	protected DownloadInfo doInBackground(String... params) {
		if (params.length == 0)
			return null;
		
		// Callers pass the URL first and the page title second.
		String url = params[0];
		String title = params[1];
		DownloadInfo downloadTask = null;
		URLConnection conn = null;
		int length;
		Random r = new Random();
		// The random number only tags this run's log lines so they can be told apart from other
		// runs.
		int ran = r.nextInt(1000);
		Log.d(TAG, "[" + ran + "]" + "doInBackground, url = " + url);
		try {
			
			// The browser's cookies for the resource's own site go with the request, and are
			// recorded through setCurCookie.
			String cookie = CookieManager.getInstance().getCookie(url);
			
			BrowserActivity.setCurCookie(cookie);
			
			URL myFileUrl = new URL(url);
			conn = myFileUrl.openConnection(); // 打开远程连接
			if (conn == null)
				return downloadTask;
			// The cookie must be set before getContentType, which opens the connection; request
			// properties cannot be added once connected.
			conn.addRequestProperty("Cookie", cookie);

			String contentType = conn.getContentType();
			Log.d(TAG, "[" + ran + "]" + "content type : " + contentType);
			if (contentType == null)
				return downloadTask;

			// The extension in the URL wins; the content type is consulted only when the URL gives
			// none.
			String videoType = Utils.getVideoTypeFromURL(url);
			if (videoType == null) {
				videoType = Utils.getVideoTypeFromContentType(contentType);
			}
			Log.d(TAG, "[" + ran + "]" + "videoType : " + videoType);

			if (StringUtils.isEmpty(videoType))
				return downloadTask;
			
			Log.d(TAG, "[" + ran + "]" + "title : " + title);

			// A match anywhere in the type counts, so "image/png" is rejected even when the URL
			// carries a video extension.
			if (contentType.indexOf("xml") > -1
					|| contentType.indexOf("html") > -1
					|| contentType.indexOf("image") > -1
					|| contentType.indexOf("javascript") > -1
					|| contentType.indexOf("json") > -1) {
				return downloadTask;
			}

			length = conn.getContentLength();
			Log.d(TAG, "[" + ran + "]" + "content length = " + length);
			
			// Prefer the edited YouTube URL when it serves a larger file
			if (url.contains("youtube.com") && "mp4".equals(videoType)){
				String newUrl = Utils.editYoutubeMp4URL(url);
				URL myFileUrl2 = new URL(newUrl);
				URLConnection conn2 = myFileUrl2.openConnection();
				int length2 = conn2.getContentLength();
				disconnect(conn2);
				Log.d(TAG, "[" + ran + "]doInBackground, edited url = " + newUrl);
				Log.d(TAG, "[" + ran + "]doInBackground, edited content length = " + length2);
				// Equal lengths keep the original URL.
				if (length2 > length){
					length = length2;
					url = newUrl;
				}
				
			}

			// Skip small resources unless they come from fc2.com
			if (length < Utils.DOWNLOAD_MIN_SIZE && url.indexOf("fc2.com") <= -1) {
				// DOWNLOAD_MIN_SIZE is 512,000 bytes. A length of -1 also ends here unless the URL
				// contains "fc2.com".
				return downloadTask;
			}
			
			downloadTask = new DownloadInfo();
			downloadTask.setSrcfileUrl(url);
			downloadTask.setContentLength(length);
			
			// A title of "a/b" with type mp4 gives "a_b.mp4"; a null title yields "null.mp4"
			// through string concatenation.
			downloadTask.setDestFileName(toFileName(title) + "." + videoType);
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			downloadTask = null;
		} finally {
			// Runs on success, early return and exception alike.
			disconnect(conn);
		}
		
		return downloadTask;
	}

	/** A probe reads headers only: its connection goes without the body. */
	private static void disconnect(URLConnection conn) {
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
		}
	}

	private static String toFileName(String title) {
		if (title == null)
			return null;
		return title.replace('/', '_').replace('\\', '_');
	}

	@Override
	protected void onPostExecute(DownloadInfo result) {
    	if (result != null) {
    		// Duplicates are matched by source URL, so the same video found twice is queued once.
    		if (!DownloadTaskManager.contains(result.getSrcfileUrl())) {
	    		DownloadTaskManager.addDownloadTask(result);
	    		GuiUtil.mainActivity.updateDownloadResourceCount();
    		}
    	}
	}

}
