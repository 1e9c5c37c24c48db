/*
 * Drives the app's browser and download screens under Robolectric against a local HTTP server. The
 * constructor builds the server fresh for each test, and @After stops it. Most tests show a page
 * and its loaded resources through AppHost and wait for DownloadTaskManager's list to fill. They
 * then open the Download tab's dialog, check and rename rows, and compare the files in
 * MainActivity.STORAGE_DIRECTORY and the rows of DownloadProgressManager's list with what was
 * served. One latch, release, holds back the slow handlers until a test lets them go, so a running
 * download or title fetch can be inspected mid-way. Bodies are seeded random bytes, so a file's
 * content shows which resource arrived.
 */
package com.dorneria.videogetter.ui;

import static com.dorneria.videogetter.AppHost.clickTab;
import static com.dorneria.videogetter.AppHost.idle;
import static com.dorneria.videogetter.AppHost.serve;
import static com.dorneria.videogetter.AppHost.showPage;
import static com.dorneria.videogetter.AppHost.url;
import static com.dorneria.videogetter.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorneria.videogetter.AppHost;
import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import youtube.VideoInfoServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseAndDownloadTest {
	/**
	 * Its title, "Cat Show", names the videos found on the page, with the resource's place in the
	 * page's load order added, as in "Cat Show2.webm".
	 */
	private static final String PAGE = "<html>\n<head>\n<title>Cat Show</title>\n</head>\n<body>cats</body>\n</html>\n";
	/**
	 * 600 * 1024 = 614400 bytes, which the screens show as "600.0 K". Half of it, 307200 bytes,
	 * shows as "300.0 K" and 50 percent.
	 */
	private static final byte[] VIDEO = bytes(600 * 1024, 1);
	/**
	 * A different seed and length from VIDEO, so the two downloaded files can't be mistaken for
	 * each other.
	 */
	private static final byte[] WEBM = bytes(520 * 1024, 2);
	/**
	 * Served by the attempts handler below, and downloaded in this order by
	 * downloadsThatNeedMoreThanOneAttemptArriveWhole.
	 */
	private static final String[] ATTEMPTED = { "resume.mp4", "restart.mp4", "busy.mp4", "chunked.mp4" };

	private final AppHost host = new AppHost();
	private final HttpServer server;
	/**
	 * Count of one, so the first countDown frees every handler waiting on it. stopServer also
	 * counts it down, so no handler is left blocked when the server stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Filled on server threads and read on the test thread, hence a concurrent list.
	 */
	private final List<String> cookies = new CopyOnWriteArrayList<String>();
	/**
	 * True until the first request for busy.mp4, which alone gets the 503.
	 */
	private final AtomicBoolean busy = new AtomicBoolean(true);

	/**
	 * JUnit makes a new instance for each test, so the server, latch, cookie list and busy flag
	 * start fresh every time.
	 */
	public BrowseAndDownloadTest() throws Exception {
		// Arguments come in path, content type, body triples. small.mp4 is video but only 100 KB;
		// photo and app.js are 600 KB but not video. findVideosOnAPage expects none of these three
		// to be listed.
		server = serve("/page.html", "text/html", PAGE, "/other.html", "text/html", PAGE,
				"/movie.mp4", "video/mp4", VIDEO, "/clip", "video/webm", WEBM,
				"/small.mp4", "video/mp4", bytes(100 * 1024, 3), "/photo", "image/jpeg", bytes(600 * 1024, 4),
				"/app.js", "application/javascript", bytes(600 * 1024, 5));
		// Sends half of the file, then waits for the test.
		server.createContext("/slow.mp4", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "video/mp4");
			// Declares all 614400 bytes, though only 307200 go out before the wait, so the client
			// sees a download that is half done.
			exchange.sendResponseHeaders(200, VIDEO.length);
			exchange.getResponseBody().write(VIDEO, 0, VIDEO.length / 2);
			// Pushes the first half to the client before the handler blocks; without it, progress
			// might not reach half.
			exchange.getResponseBody().flush();
			try {
				// No timeout: the handler waits until the test or stopServer counts the latch
				// down.
				release.await();
				exchange.getResponseBody().write(VIDEO, VIDEO.length / 2, VIDEO.length / 2);
			} catch (Exception e) {
				// the download was dropped
			}
			exchange.close();
		});
		// Waits for the test before it names the page, as a slow site does.
		server.createContext("/slow.html", exchange -> {
			boolean released = false;
			try {
				// Bounded wait, so a fetch that is never released still ends, after 5 seconds,
				// with the title "Blocked".
				released = release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// not released
			}
			byte[] page = ("<html>\n<title>" + (released ? "Released" : "Blocked") + "</title>\n</html>\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		// Notes the cookies that each request brings.
		server.createContext("/seen.mp4", exchange -> {
			// A request without a Cookie header gives a null list, which String.valueOf records as
			// "null", so every request adds exactly one entry.
			cookies.add(String.valueOf(exchange.getRequestHeaders().get("Cookie")));
			exchange.getResponseHeaders().set("Content-Type", "video/mp4");
			exchange.sendResponseHeaders(200, VIDEO.length);
			exchange.getResponseBody().write(VIDEO);
			exchange.close();
		});
		// Downloads that need more than one attempt. The first breaks off halfway; then resume.mp4
		// sends the rest (206), restart.mp4 ignores the range and sends it all again, busy.mp4
		// first answers 503, and chunked.mp4 sends no length.
		HttpHandler attempts = exchange -> {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Keeps only the digits of the Range header, so "bytes=307200-" gives from = 307200.
			// Without the header, from is 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// getAndSet returns true only on the first call, so only busy.mp4's first request is
			// refused; its retry falls through to the full 200 branch.
			if (path.equals("/busy.mp4") && busy.getAndSet(false)) {
				exchange.sendResponseHeaders(503, 4);
				exchange.getResponseBody().write("busy".getBytes("UTF-8"));
			} else if (path.equals("/chunked.mp4")) {
				// A length of 0 makes HttpServer send the body chunked with no Content-Length, and
				// the whole video follows in one response.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(VIDEO);
			} else if (from > 0 && path.equals("/resume.mp4")) {
				// From 307200, the response declares and sends the remaining 307200 bytes.
				exchange.sendResponseHeaders(206, VIDEO.length - from);
				exchange.getResponseBody().write(VIDEO, from, VIDEO.length - from);
			} else {
				exchange.sendResponseHeaders(200, VIDEO.length);
				// A first request for resume.mp4 or restart.mp4 gets half of a declared 614400
				// bytes. A ranged request for restart.mp4, or busy.mp4's retry, gets the whole
				// file.
				exchange.getResponseBody().write(VIDEO, 0, from > 0 || path.equals("/busy.mp4") ? VIDEO.length : VIDEO.length / 2);
			}
			// with bytes still owed, closing breaks the connection off
			exchange.close();
		};
		for (String name : ATTEMPTED) {
			server.createContext("/" + name, attempts);
		}
	}

	@After
	public void stopServer() {
		// Counts down first, so handlers blocked on the latch finish; then stops the server with
		// no delay.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void browse() throws Exception {
		MainActivity main = host.start();
		// host.start fills GuiUtil's static activity fields, which the tests read instead of
		// looking views up through the tab host.
		BrowserActivity browser = GuiUtil.browserActivity;
		EditText addressBar = (EditText) browser.findViewById(R.id.addressBar);
		WebView webView = browser.getWebView();
		String page = url(server, "/page.html");

		type(addressBar, page.substring("http://".length()));
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		// Blank input loads nothing, so the last loaded URL stays the page.
		type(addressBar, "   ");
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		// the keyboard's Go key brings no key event
		addressBar.setText(url(server, "/other.html"));
		addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(url(server, "/other.html"), shadowOf(webView).getLastLoadedUrl());
		// a page's script finds no object that rewrites the browser's URL
		assertNull(shadowOf(webView).getJavascriptInterface("URLOUT"));

		// Reports the page as the one being shown. Then other.html is loaded, and page is put in
		// the bar without Enter, before the refresh button is pressed.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
		type(addressBar, url(server, "/other.html"));
		addressBar.setText(page);
		browser.findViewById(R.id.freshBtn).performClick();
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		// Baseline, since host.start may already have called goBack.
		int backs = shadowOf(webView).getGoBackInvocations();
		shadowOf(webView).setCanGoBack(true);
		browser.onBackPressed();
		assertEquals(backs + 1, shadowOf(webView).getGoBackInvocations());

		ProgressBar loadBar = (ProgressBar) browser.findViewById(R.id.pageLoadProgressBar);
		// Reported first, so that the progress updates come after a load the browser has seen
		// start.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, loadBar.getProgress());
		assertEquals(View.VISIBLE, loadBar.getVisibility());
		// At 100 the bar is hidden rather than left full.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, loadBar.getVisibility());

		// After a restart, the browser reloads the last page in a new MainActivity.
		host.restart();
		assertEquals(page, shadowOf(GuiUtil.browserActivity.getWebView()).getLastLoadedUrl());
		assertNotSame(main, GuiUtil.mainActivity);
	}

	@Test
	public void findVideosOnAPage() throws Exception {
		MainActivity main = host.start();
		showPage(url(server, "/page.html"), url(server, "/movie.mp4"), url(server, "/clip"), url(server, "/small.mp4"),
				url(server, "/photo"), url(server, "/app.js"), url(server, "/movie.mp4"));
		// Waits for both the found list and the badge on the Download tab, which update
		// separately.
		waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 2 && downloadCount(main) == 2);
		// Gives late probes time to add rows, so the size checks below also show that nothing was
		// added afterwards.
		Thread.sleep(500);
		idle();

		List<DownloadInfo> found = DownloadTaskManager.getDownloadTaskList();
		assertEquals(2, found.size());
		// Of the two .mp4 resources, only movie.mp4 is listed, and its second load is not listed
		// again.
		assertEquals(url(server, "/movie.mp4"), found(found, ".mp4").getSrcfileUrl());
		// the page loads movie.mp4 first and sixth; the probes race, and whichever ends first names it
		assertTrue(found(found, ".mp4").getDestFileName().matches("Cat Show[16]\\.mp4"));
		// The length comes from the probe of the resource: 614400.
		assertEquals(VIDEO.length, found(found, ".mp4").getContentLength());
		// clip is the second resource the page loads, so it gets 2; its webm type gives the
		// extension, though the URL has none.
		assertEquals("Cat Show2.webm", found(found, ".webm").getDestFileName());

		// A new page empties the found list at once, while the badge catches up later.
		showPage(url(server, "/other.html"));
		assertEquals(0, DownloadTaskManager.getDownloadTaskList().size());
		waitFor(() -> downloadCount(main) == 0);

		// the page's cookies stay with its own site
		CookieManager.getInstance().setCookie(url(server, "/page.html"), "session=cats");
		String elsewhere = url(server, "/seen.mp4").replace("127.0.0.1", "localhost");
		showPage(url(server, "/page.html"), elsewhere);
		waitFor(() -> DownloadTaskManager.contains(elsewhere));
		// One request only, the probe.
		assertEquals(1, cookies.size());
		assertFalse(cookies.get(0).contains("cats"));

		// the title is read without holding up the screen, and a page without one is not named
		// after the page before it
		WebView webView = GuiUtil.browserActivity.getWebView();
		// onPageFinished returns before release is counted down. If the title were read on this
		// thread, the call would wait the full 5 seconds and the title would be "Blocked".
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, url(server, "/slow.html"), null);
		client.onPageFinished(webView, url(server, "/slow.html"));
		release.countDown();
		waitFor(() -> AppHost.titled(url(server, "/slow.html")) == 1);
		assertEquals("Released", BrowserActivity.title);
		// The server has no /missing.html, so the page has no title, and the video is named
		// "Video_…" rather than after "Released".
		showPage(url(server, "/missing.html"), url(server, "/movie.mp4"));
		waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 1);
		assertTrue(DownloadTaskManager.getDownloadTaskList().get(0).getDestFileName().startsWith("Video_"));
	}

	@Test
	public void findYoutubeStreams() throws Exception {
		VideoInfoServer youtube = new VideoInfoServer("127.0.0.1", 80, "Cats/Dogs");
		youtube.addStream("medium.mp4", "video/mp4", "medium", VIDEO);
		youtube.addStream("small.3gp", "video/3gpp", "small", WEBM);
		youtube.start();
		try {
			MainActivity main = host.start();
			// On a YouTube watch page, only the streams of video abc123 are listed; the movie.mp4
			// the page loads is not, so the list holds two entries.
			showPage("http://www.youtube.com/watch?v=abc123", url(server, "/movie.mp4"));
			waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 2 && downloadCount(main) == 2);

			List<DownloadInfo> streams = DownloadTaskManager.getDownloadTaskList();
			DownloadInfo mp4 = found(streams, ".mp4");
			// The slash in the title becomes an underscore, followed by the video id and the
			// quality.
			assertTrue(mp4.getDestFileName().matches("Cats_Dogs_abc123_medium_0[0-9]+\\.mp4"));
			assertEquals("medium", mp4.getQuality());
			assertEquals(VIDEO.length, mp4.getContentLength());
			assertTrue(mp4.getSrcfileUrl().startsWith("http://www.youtube.com/videos/medium.mp4?itag=0&signature="));
			assertEquals("small", found(streams, ".3gp").getQuality());
			assertEquals(WEBM.length, found(streams, ".3gp").getContentLength());
		} finally {
			youtube.stop();
		}
	}

	@Test
	public void downloadCheckedVideosUnderEditedNames() throws Exception {
		MainActivity main = host.start();
		List<String> offThread = new CopyOnWriteArrayList<String>();
		// Replaces the progress list with one that records any add or remove made off the main
		// looper. The test expects that record to stay empty.
		DownloadProgressManager.setDownloadTaskList(new ArrayList<DownloadInfo>() {
			@Override
			public boolean add(DownloadInfo info) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					offThread.add("add");
				}
				return super.add(info);
			}

			@Override
			public boolean remove(Object info) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					offThread.add("remove");
				}
				return super.remove(info);
			}
		});
		showPage(url(server, "/page.html"), url(server, "/movie.mp4"), url(server, "/clip"));
		waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 2);

		AlertDialog dialog = openDownloadDialog(main);
		ListView rows = (ListView) shadowOf(dialog).getView();
		// The format comes from the extension, and the size is 614400 / 1024 = 600.0.
		assertEquals("mp4", ((TextView) rows.getChildAt(indexOf(rows, "Cat Show1.mp4")).findViewById(R.id.formatTextView)).getText());
		assertEquals("600.0 K", ((TextView) rows.getChildAt(indexOf(rows, "Cat Show1.mp4")).findViewById(R.id.sizeTextView)).getText());
		// Rows are found by their shown file name, then checked and renamed.
		check(rows, "Cat Show1.mp4", "kitten.mp4");
		check(rows, "Cat Show2.webm", "Cat Show2.webm");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File kitten = new File(MainActivity.STORAGE_DIRECTORY, "kitten.mp4");
		File webm = new File(MainActivity.STORAGE_DIRECTORY, "Cat Show2.webm");
		waitFor(() -> kitten.exists() && webm.exists() && ShadowToast.showedToast("Finished downloading kitten.mp4")
				&& ShadowToast.showedToast("Finished downloading Cat Show2.webm"));
		assertArrayEquals(VIDEO, Files.readAllBytes(kitten.toPath()));
		assertArrayEquals(WEBM, Files.readAllBytes(webm.toPath()));
		// Waits until both tasks have finished their UI-thread completion, so the progress list is
		// in its final state.
		waitFor(() -> ShadowLog.getLogsForTag("DownloadAsyncTask").stream().filter(log -> "onPostExecute".equals(log.msg)).count() == 2);
		// the progress list, which the UI thread lays out, changed only there
		assertEquals(0, progressRows());
		assertEquals("[]", offThread.toString());
		// Nothing named with the added .tmp suffix is left behind.
		assertFalse(new File(MainActivity.STORAGE_DIRECTORY, "kitten.mp4.tmp").exists());
		assertFalse(dialog.isShowing());
		// Position 2 is the Videos tab, which shows the progress screen first in its flipper after
		// a download.
		assertEquals(2, main.highLightPosition);
		assertSame(GuiUtil.progressActivity.getWindow().getDecorView(),
				((ViewGroup) GuiUtil.videoMasterActivity.findViewById(R.id.viewFillper)).getChildAt(0));
	}

	@Test
	public void progressOfARunningDownloadAndItsRemoval() throws Exception {
		MainActivity main = host.start();
		showPage(url(server, "/page.html"), url(server, "/slow.mp4"), url(server, "/movie.mp4"));
		waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 2);
		AlertDialog dialog = openDownloadDialog(main);
		// slow.mp4 is the first resource after the page, so it was listed as "Cat Show1.mp4".
		check((ListView) shadowOf(dialog).getView(), "Cat Show1.mp4", "slow.mp4");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until 307200 of 614400 bytes have arrived and the handler is blocked.
		waitFor(() -> progressRows() == 1 && DownloadProgressManager.getDownloadTaskList().get(0).getProgress() == VIDEO.length / 2);
		// The row's views update only on a new layout, hence notify and idle.
		GuiUtil.progressActivity.notifyAdapterDataSetChanged();
		idle();

		ListView progressList = (ListView) GuiUtil.progressActivity.findViewById(R.id.progressList);
		View row = progressList.getChildAt(0);
		assertEquals("slow.mp4", ((TextView) row.findViewById(R.id.taskName)).getText());
		// 307200 * 100 / 614400 = 50.
		assertEquals(50, ((ProgressBar) row.findViewById(R.id.taskProgress)).getProgress());
		assertEquals("300.0 K", ((TextView) row.findViewById(R.id.curSize)).getText());
		assertEquals("600.0 K", ((TextView) row.findViewById(R.id.totalSize)).getText());

		// the same resource again: a warning, and no second download
		dialog = openDownloadDialog(main);
		// The row now carries the name given before, slow.mp4. Asking for it again under another
		// name is refused.
		check((ListView) shadowOf(dialog).getView(), "slow.mp4", "again.mp4");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("This video is already downloading.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, progressRows());

		// the row's delete button asks; Cancel keeps the row, Yes removes it
		View deleteBtn = row.findViewById(R.id.deleteBtn);
		// A touch down alone opens the prompt; the button doesn't wait for a click.
		deleteBtn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, progressRows());
		deleteBtn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog backed = ShadowAlertDialog.getLatestAlertDialog();
		backed.onBackPressed();
		idle();
		assertEquals(1, progressRows());
		deleteBtn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Each press builds a new prompt, rather than reshowing the one dismissed with back.
		assertNotSame(backed, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, progressRows());
		assertEquals(0, progressList.getChildCount());
		// the deleted download stops: the rest of the file arrives, but the part stays a .tmp
		release.countDown();
		waitFor(() -> ShadowLog.getLogsForTag("DownloadAsyncTask").stream().anyMatch(log -> "onPostExecute".equals(log.msg)));
		assertFalse(new File(MainActivity.STORAGE_DIRECTORY, "slow.mp4").exists());
		assertTrue(new File(MainActivity.STORAGE_DIRECTORY, "slow.mp4.tmp").exists());
		assertFalse(ShadowToast.showedToast("Finished downloading slow.mp4"));

		// a long press offers Delete, which removes the row
		DownloadInfo other = new DownloadInfo();
		other.setDestFileName("other.mp4");
		DownloadProgressManager.addDownloadTask(other);
		GuiUtil.progressActivity.notifyAdapterDataSetChanged();
		idle();
		// The long-click listener is called directly, for row 0.
		progressList.getOnItemLongClickListener().onItemLongClick(progressList, progressList.getChildAt(0), 0, 0);
		ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		idle();
		assertEquals("Delete", ((TextView) options.getChildAt(0)).getText());
		options.performItemClick(options.getChildAt(0), 0, 0);
		idle();
		assertEquals(0, progressRows());
	}

	@Test
	public void checksAndNamesOutlastScrolling() throws Exception {
		MainActivity main = host.start();
		for (int i = 0; i < 20; i++) {
			DownloadInfo info = new DownloadInfo();
			// The query makes each URL distinct; the handler ignores it and serves the video for
			// each.
			info.setSrcfileUrl(url(server, "/movie.mp4?n=" + i));
			info.setDestFileName("movie" + i + ".mp4");
			info.setContentLength(VIDEO.length);
			DownloadTaskManager.addDownloadTask(info);
		}
		AlertDialog dialog = openDownloadDialog(main);
		ListView rows = (ListView) shadowOf(dialog).getView();
		check(rows, "movie0.mp4", "first.mp4");
		// Scrolls to the last of 20 rows, taking row 0's view off screen. Its check and edited
		// name must still count.
		rows.setSelection(19);
		idle();
		assertEquals(19, rows.getLastVisiblePosition());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertEquals("first.mp4", DownloadTaskManager.getDownloadTaskList().get(0).getDestFileName());
		for (int i = 1; i < 20; i++) {
			// -1 marks rows that were not checked and so never started.
			assertEquals(-1, DownloadTaskManager.getDownloadTaskList().get(i).getProgress());
		}
		File first = new File(MainActivity.STORAGE_DIRECTORY, "first.mp4");
		waitFor(first::exists);
		assertArrayEquals(VIDEO, Files.readAllBytes(first.toPath()));
	}

	@Test
	public void downloadsThatNeedMoreThanOneAttemptArriveWhole() throws Exception {
		MainActivity main = host.start();
		for (String name : ATTEMPTED) {
			DownloadInfo info = new DownloadInfo();
			info.setSrcfileUrl(url(server, "/" + name));
			info.setDestFileName(name);
			// the page's probe of chunked.mp4 found no length either
			info.setContentLength(name.equals("chunked.mp4") ? -1 : VIDEO.length);
			info.setProgress(0L);
			// Starts each download directly, skipping the dialog.
			main.doDownload(info);
		}
		for (String name : ATTEMPTED) {
			File file = new File(MainActivity.STORAGE_DIRECTORY, name);
			waitFor(file::exists);
			// restart.mp4 must come out at 614400 bytes, not the first half plus a second full
			// copy.
			assertArrayEquals(name, VIDEO, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void lockedAdultSiteOffersPremiumInsteadOfTheDialog() throws Exception {
		MainActivity main = host.start();
		WebView webView = GuiUtil.browserActivity.getWebView();
		// Reports a page on a locked adult site, then a video it loads.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://www.xnxx.com/video-1/cats", null);
		shadowOf(webView).getWebViewClient().onLoadResource(webView, url(server, "/movie.mp4"));
		waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 1);

		// The Download tab opens the premium prompt instead of the Download dialog.
		clickTab(main, 1);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Videos from this site can be downloaded in the premium edition. Open the store?",
				((TextView) shadowOf(prompt).getView()).getText());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Yes opens the store's page for the app's package.
		assertEquals("market://details?id=com.dorneria.videogetter.lite",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void harmlessMistakes() throws Exception {
		MainActivity main = host.start();
		// the download tab with nothing found
		clickTab(main, 1);
		assertEquals("No videos found on this page.", ShadowToast.getTextOfLatestToast());
		// Nothing found: only a toast, and no dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Download with nothing checked: a warning, and the dialog stays
		showPage(url(server, "/page.html"), url(server, "/movie.mp4"));
		waitFor(() -> DownloadTaskManager.getDownloadTaskList().size() == 1);
		AlertDialog dialog = openDownloadDialog(main);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Check at least one video to download.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(dialog.isShowing());
	}

	/**
	 * Sends both halves of an Enter key press after setting the text, as a hardware keyboard
	 * would.
	 */
	private static void type(EditText addressBar, String text) {
		addressBar.setText(text);
		addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * The count badge on the Download tab, the grid's second child.
	 */
	private static int downloadCount(MainActivity main) {
		GridView tabBar = (GridView) main.findViewById(R.id.gridView1);
		return ((CountImageView) tabBar.getChildAt(1).findViewById(R.id.image_item)).getCount();
	}

	private static AlertDialog openDownloadDialog(MainActivity main) {
		clickTab(main, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download", shadowOf(dialog).getTitle());
		return dialog;
	}

	/**
	 * Searches only the rows laid out now, and fails the test when the name isn't among them.
	 */
	private static int indexOf(ListView rows, String fileName) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((EditText) rows.getChildAt(i).findViewById(R.id.fileNameField)).getText().toString().equals(fileName)) {
				return i;
			}
		}
		throw new AssertionError(fileName + " not listed");
	}

	private static void check(ListView rows, String fileName, String newName) {
		View row = rows.getChildAt(indexOf(rows, fileName));
		((CheckBox) row.findViewById(R.id.downloadCheckBox)).setChecked(true);
		((EditText) row.findViewById(R.id.fileNameField)).setText(newName);
	}

	/**
	 * Returns the first row whose file name ends with the extension.
	 */
	private static DownloadInfo found(List<DownloadInfo> list, String extension) {
		for (DownloadInfo info : list) {
			if (info.getDestFileName().endsWith(extension)) {
				return info;
			}
		}
		throw new AssertionError("no " + extension);
	}

	private static int progressRows() {
		return DownloadProgressManager.getDownloadTaskList().size();
	}

	/**
	 * Seeding Random makes the bytes the same on every run, so the server's body and the expected
	 * file agree.
	 */
	private static byte[] bytes(int length, int seed) {
		byte[] bytes = new byte[length];
		new java.util.Random(seed).nextBytes(bytes);
		return bytes;
	}
}
