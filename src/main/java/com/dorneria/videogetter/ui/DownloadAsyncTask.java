package com.dorneria.videogetter.ui;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.SdLog;
import com.dorneria.videogetter.core.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one DownloadInfo into a ".tmp" file under MainActivity.STORAGE_DIRECTORY. It repeats
 * attempts until progress reaches the content length (for an unknown length, -1, until an answer
 * is read to its end), the task is cancelled or its running flag is cleared, then renames a
 * complete file to its final name.
 */
public class DownloadAsyncTask extends AsyncTask<DownloadInfo, Integer, Long> {
	private static final String TAG = "DownloadAsyncTask";
	/** doInBackground's result for a task that leaves the progress list. */
	private static final long DONE = 1L;
	private DownloadInfo downloadTask;

	@Override
	protected Long doInBackground(DownloadInfo... params) {
		// Only the first argument is used.
		downloadTask = params[0];
		String urlStr = downloadTask.getSrcfileUrl();
		String destFilePath = MainActivity.STORAGE_DIRECTORY + "/" + downloadTask.getDestFileName();
		Log.d(TAG, "doInBackground start.running=" + downloadTask.isRunning() 
				+ ", contentLength = " + downloadTask.getContentLength() 
				+ ", progress = " + downloadTask.getProgress() 
				+ ", urlStr=" + urlStr);
		// The task was registered by MainActivity.doDownload, on the UI thread that the progress
		// list reads it from, so the rejection branch below has it removed again in onPostExecute.
		// Reserved characters are stripped before the containment check, so the check sees the
		// path that is actually written.
		destFilePath = Utils.removeAndroidReservedChars(destFilePath);
		// Rejects names that resolve outside the storage directory, such as ones containing "../".
		if (!isInsideDirectory(String.valueOf(MainActivity.STORAGE_DIRECTORY), destFilePath)) {
			Log.d(TAG, "doInBackground end. destination outside storage directory. filename = " + downloadTask.getDestFileName());
			downloadTask.setRunning(false);
			return DONE;
		}
		String tmpFilePath = destFilePath + ".tmp";
		// A failed attempt waits one second before the next try. An attempt that returns true is
		// followed at once by another while progress is still short of the content length.
		while (!this.isCancelled() && downloadTask.isRunning()
				&& (downloadTask.getContentLength() < 0 || downloadTask.getProgress() < downloadTask.getContentLength())) {
			boolean ret = doDownloadWithHttpClient(urlStr, tmpFilePath);
			if (!ret) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}
		Log.d(TAG, "doInBackground end. progress = " + downloadTask.getProgress() + "/" + downloadTask.getContentLength() + ". filename = " + downloadTask.getDestFileName());
		downloadTask.setRunning(false);
		// Only a complete download is unregistered (in onPostExecute) and renamed. After a cancel,
		// the task stays in DownloadProgressManager and the .tmp file is kept.
		if (downloadTask.getContentLength() >= 0 && downloadTask.getProgress() >= downloadTask.getContentLength()) {
			File tmpFile = new File(tmpFilePath);
			tmpFile.renameTo(new File(destFilePath));
			return DONE;
		}
		return 0L;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps "/base2/f" from matching base "/base". A path that cannot be resolved counts as
	 * outside.
	 */
	private static boolean isInsideDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
			return false;
		}
	}

	@SuppressWarnings("unused")
	private boolean doDownload(String urlStr, String destFilePath) {
		URL url;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;
		int progressPercent = 0;

		long downloadedLen = downloadTask.getProgress();
		long rangeBegin = 0L;
		// With no progress the request is "bytes=0-". Otherwise it is an open-ended Range request
		// starting past the recorded progress.
		if (downloadedLen > 0L) {
			rangeBegin = downloadedLen + 1;
		}
		try {
			url = new URL(urlStr.replace(" ", ""));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Range", "bytes="+ rangeBegin + "-");
			conn.setRequestProperty("Cookie", BrowserActivity.getCurCookie());
			
			input = conn.getInputStream();
			int contentLen = conn.getContentLength();
			// Append mode lets each attempt extend the partial file instead of overwriting it.
			output = new FileOutputStream(destFilePath, true);
			byte[] buff = new byte[512];
			int readLen;
			downloadTask.setContentLength(contentLen);
			while (!this.isCancelled() && downloadTask.isRunning()
					&& (readLen = input.read(buff)) > 0
					&& downloadedLen <= downloadTask.getContentLength()) {
				output.write(buff, 0, readLen);
				downloadedLen += readLen;
				downloadTask.setProgress(downloadedLen);
				// Multiplying by a long first keeps large sizes from overflowing. For example,
				// 1048576 of 2097152 bytes gives 50.
				progressPercent = (int) (100L * downloadedLen / downloadTask.getContentLength());
				publishProgress(progressPercent);
			}
			conn.disconnect();
			return true;			
		}
		catch(Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		finally {
			publishProgress(progressPercent);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					SdLog.e(TAG, e.getMessage(), e);
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					SdLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		return false;
	}
	
	private boolean doDownloadWithHttpClient(String urlStr, String destFilePath) {
		InputStream input = null;
		OutputStream output = null;
		int progressPercent = 0;
		HttpGet httpGet = null;
		HttpClient httpClient = null;
		
		long downloadedLen = downloadTask.getProgress();
		long rangeBegin = 0L;
		// Bytes count from 0, so the first byte still missing is the one at downloadedLen.
		if (downloadedLen > 0L) {
			rangeBegin = downloadedLen;
		}
		try {
			httpGet = new HttpGet(urlStr);
			httpGet.setHeader("Range", "bytes="+ rangeBegin + "-");
			httpGet.setHeader("Cookie", CookieManager.getInstance().getCookie(urlStr));
			
			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "statusCode = " + statusCode);
			HttpEntity entity = response.getEntity();
			// An error status brings no part of the file: the attempt fails and is tried again.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				return false;
			}
			if (entity != null) {
				long contentLen = entity.getContentLength();
				input = entity.getContent();
				// Only a partial answer (206) continues the .tmp file. A full one, as from a server
				// that ignores the range, starts it again.
				boolean resumed = statusCode == HttpStatus.SC_PARTIAL_CONTENT && downloadedLen > 0L;
				if (!resumed) {
					downloadedLen = 0L;
				}
				output = new FileOutputStream(destFilePath, resumed);
				byte[] buff = new byte[512];
				int readLen = 0;
				// The stored content length is the whole file's, while a partial answer's length
				// counts only the rest. An unknown length (-1) is stored as it is.
				downloadTask.setContentLength(contentLen < 0 ? contentLen : downloadedLen + contentLen);
				while (!this.isCancelled() && downloadTask.isRunning()
						&& (readLen = input.read(buff)) > 0
						&& (contentLen < 0 || downloadedLen <= downloadTask.getContentLength())) {
					output.write(buff, 0, readLen);
					downloadedLen += readLen;
					downloadTask.setProgress(downloadedLen);
					// For example, 1048576 of 2097152 bytes gives 50. The long multiplication
					// avoids int overflow. An unknown length shows 0 until the end.
					progressPercent = contentLen < 0 ? 0 : (int) (100L * downloadedLen / downloadTask.getContentLength());
					publishProgress(progressPercent);
				}
				// An answer of unknown length is whole once read to its end (-1).
				if (contentLen < 0 && readLen < 0) {
					downloadTask.setContentLength(downloadedLen);
					progressPercent = 100;
					publishProgress(progressPercent);
				}
				output.flush();
				// Aborting releases the connection without reading any remaining body.
				httpGet.abort();
				return true;
			}
			// No usable response: reported as success, so the caller retries without waiting
			return true;
		}
		catch(Exception e) {
			Log.d(TAG, e.getMessage(), e);
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		finally {
			// The last percentage is published even after an exception, so the progress list still
			// refreshes. 100 was published already, with the finished toast, and is not repeated.
			if (progressPercent < 100) {
				publishProgress(progressPercent);
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					SdLog.e(TAG, e.getMessage(), e);
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					SdLog.e(TAG, e.getMessage(), e);
				}
			}
			// The attempt's client goes with its connections.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... percent) {
		if (GuiUtil.progressActivity != null) {
			GuiUtil.progressActivity.notifyAdapterDataSetChanged();
		}
		
		// A value of 100 or more shows the "download finished" toast with the destination file
		// name.
		if (percent[0] >= 100) {
			Resources resources = GuiUtil.mainActivity.getResources();
			Toast.makeText(GuiUtil.mainActivity, resources.getString(R.string.download_finished, downloadTask.getDestFileName()), Toast.LENGTH_LONG).show();			
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.d(TAG, "onCancelled");
		// Runs on the UI thread. It only clears the running flag; the task stays registered in
		// DownloadProgressManager.
		downloadTask.setRunning(false);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		Log.d(TAG, "onPostExecute");
		if (result == DONE) {
			DownloadProgressManager.removeDownloadTask(downloadTask);
			if (GuiUtil.progressActivity != null) {
				GuiUtil.progressActivity.notifyAdapterDataSetChanged();
			}
		}
	}
}
