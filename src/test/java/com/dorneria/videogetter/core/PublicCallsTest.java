/*
 * Checks the app's public entry points under Robolectric: the site parsers, the stream-list
 * extractor, Utils.download, completion notifications and site locks. Each test first starts the
 * app through AppHost, which sets statics such as MainActivity.STORAGE_DIRECTORY and Settings that
 * these calls read. Pages and files come from a local HTTP server, and stopServer shuts it after
 * each test. The helper twice rebuilds the double percent-encoding the pages carry. The helper
 * tasks flattens parser output, so one assertEquals compares whole ordered lists.
 */
package com.dorneria.videogetter.core;

import static com.dorneria.videogetter.AppHost.idle;
import static com.dorneria.videogetter.AppHost.serve;
import static com.dorneria.videogetter.AppHost.url;
import static com.dorneria.videogetter.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Message;

import com.dorneria.videogetter.AppHost;
import com.dorneria.videogetter.ui.DefaultDownloadListener;
import com.dorneria.videogetter.ui.GuiUpdateHandler;
import com.dorneria.videogetter.ui.MainActivity;
import com.dorneria.videogetter.ui.Settings;
import com.dorneria.videogetter.ui.SiteLockMananger;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	/**
	 * Set only by tests that serve content; it stays null otherwise, which stopServer checks.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void siteParsersTurnPagesIntoDownloads() throws Exception {
		new AppHost().start();
		String ku6 = "<html>\n<title>Ku6 Cats</title>\n<script>App = {VideoInfo: {\"t\":\"x\",\"f\":\""
				+ twice("http://v.ku6.test/a/1.f4v?k=1") + "\\u0026" + twice("s=2,http://v.ku6.test/a/2.f4v") + "\"}}</script>\n";
		// The title's slash becomes an underscore in the file name: Cats/Dogs becomes
		// Cats_Dogs.flv.
		String xnxx = "<head><title>Cats/Dogs</title></head>\n<embed id=\"flash-player-embed\" flashvars=\"id=1&amp;flv_url="
				+ twice("http://x.test/v/clip.flv?e=1") + "&amp;thumb=t.jpg\">\n";
		String spankwire = "<title>Spank Cats</title>\nflashvars.video_url = \"" + twice("http://s.test/v/movie.mp4?key=1") + "\";\n";
		// Of the three streams, the webm one is dropped. In the kept ones, sig becomes signature
		// and quality and type leave the URL, and the name is the title, quality and extension.
		String youtube = "<html><head><title>Tube/Cats</title></head><body><script>(function() { var p = 1; flashvars=\\\""
				+ twice("url=http://r1.tube.test/videoplayback?id=1&sig=AB&quality=hd720&type=video/mp4;+codecs=x,"
						+ "url=http://r2.tube.test/videoplayback?id=2&sig=CD&quality=small&type=video/webm,"
						+ "url=http://r3.tube.test/videoplayback?id=3&sig=EF&quality=medium&type=video/x-flv")
				+ "\\\" })();</script></body></html>";
		server = serve("/ku6", "text/html", ku6, "/xnxx", "text/html", xnxx, "/spankwire", "text/html", spankwire,
				"/youtube", "text/html", youtube);

		List<String> ku6Tasks = Arrays.asList("http://v.ku6.test/a/1.f4v?k=1&s=2 Ku6 Cats-1.f4v", "http://v.ku6.test/a/2.f4v Ku6 Cats-2.f4v");
		assertEquals(ku6Tasks, tasks(new Ku6Downloader().parseHTML(ku6)));
		assertEquals(ku6Tasks, tasks(new Ku6Downloader().parseURL(url(server, "/ku6"))));

		List<String> xnxxTasks = Arrays.asList("http://x.test/v/clip.flv?e=1 Cats_Dogs.flv");
		assertEquals(xnxxTasks, tasks(new XnxxDownloader().parseHTML(xnxx)));
		assertEquals(xnxxTasks, tasks(new XnxxDownloader().parseURL(url(server, "/xnxx"))));
		// the video URL as the last parameter, with a dot in its query
		assertEquals(Arrays.asList("http://x.test/v/clip.flv?v=1.5 Cats.flv"), tasks(new XnxxDownloader().parseHTML(
				"<title>Cats</title>\n<embed id=\"flash-player-embed\" flashvars=\"id=1&amp;flv_url=" + twice("http://x.test/v/clip.flv?v=1.5") + "\">\n")));

		List<String> spankTasks = Arrays.asList("http://s.test/v/movie.mp4?key=1 Spank Cats.mp4");
		assertEquals(spankTasks, tasks(new SpankwireDownloader().parseHTML(spankwire)));
		assertEquals(spankTasks, tasks(new SpankwireDownloader().parseURL(url(server, "/spankwire"))));
		assertEquals(Arrays.asList("http://s.test/v/movie.mp4 Cats.mp4"), tasks(new SpankwireDownloader().parseHTML(
				"<title>Cats</title>\nflashvars.video_url = \"" + twice("http://s.test/v/movie.mp4") + "\";\n")));
		// Words of the mobile slug are capitalised and joined by hyphens, and the id is appended
		// after video.
		assertEquals("http://www.spankwire.com/My-Cat-Clip/video12345",
				new SpankwireDownloader().convert2PcURL("http://mobile.spankwire.com/video/show/title/my_cat_clip/id/12345"));
		// A URL not in the mobile form comes back unchanged.
		assertEquals(url(server, "/spankwire"), new SpankwireDownloader().convert2PcURL(url(server, "/spankwire")));

		List<String> tubeTasks = Arrays.asList("http://r1.tube.test/videoplayback?id=1&signature=AB Tube_Cats_hd720.mp4",
				"http://r3.tube.test/videoplayback?id=3&signature=EF Tube_Cats_medium.flv");
		assertEquals(tubeTasks, tasks(new YoutubeDownloader().parseHTML(youtube)));
		assertEquals(tubeTasks, tasks(new YoutubeDownloader().parseURL(url(server, "/youtube"))));
	}

	@Test
	public void parsersReportPagesWithoutTheirMarker() throws Exception {
		new AppHost().start();
		// A page without its marker gives null from Ku6Downloader, but a DownloadException from
		// YoutubeDownloader, so callers must handle both.
		assertNull(new Ku6Downloader().parseHTML("<title>Ku6 Cats</title>\n<p>no player here</p>\n"));
		DownloadException noFlashvars = assertThrows(DownloadException.class,
				() -> new YoutubeDownloader().parseHTML("<title>Cats</title><script>(function() { play(); })();</script>"));
		assertEquals("No resource found.", noFlashvars.getMessage());
	}

	@Test
	public void youtubeStreamListKeepsSignedStreamsOfKnownType() throws Exception {
		new AppHost().start();
		// Serves one file per stream, so a kept stream's length can be checked against the served
		// body's size.
		server = serve("/a.mp4", "video/mp4", new byte[1234], "/b.flv", "video/x-flv", new byte[10], "/c.mov", "video/quicktime", new byte[10]);
		// Values are percent-encoded once. The b.flv entry has no sig and c.mov's type is
		// quicktime, and neither of these survives.
		String map = "itag=22&url=" + URLEncoder.encode(url(server, "/a.mp4?id=1"), "UTF-8") + "&sig=AB12.CD34&quality=hd720&type=video%2Fmp4%3B+codecs%3Dx"
				+ ",itag=5&url=" + URLEncoder.encode(url(server, "/b.flv?id=2"), "UTF-8") + "&quality=small&type=video%2Fx-flv%3B"
				+ ",itag=9&url=" + URLEncoder.encode(url(server, "/c.mov?id=3"), "UTF-8") + "&sig=EF56.AB78&quality=medium&type=video%2Fquicktime%3B";

		List<DownloadInfo> streams = new YoutubeDownloader2().extractVideoList(map);
		assertEquals(1, streams.size());
		assertEquals(url(server, "/a.mp4?id=1&signature=AB12.CD34"), streams.get(0).getSrcfileUrl());
		assertEquals("mp4", streams.get(0).getExtension());
		assertEquals("hd720", streams.get(0).getQuality());
		// Nothing in the map holds 1234, so this value can only be the served file's size, fetched
		// over HTTP.
		assertEquals(1234, streams.get(0).getContentLength());
	}

	@Test
	public void utilsDownloadWritesTheFileAndReportsAMissingOne() throws Exception {
		MainActivity main = new AppHost().start();
		byte[] video = new byte[70000];
		// A fixed seed gives the same non-uniform body on every run, so the byte comparison below
		// catches a misplaced chunk.
		new java.util.Random(7).nextBytes(video);
		server = serve("/video.mp4", "video/mp4", video);
		final List<String> finished = new ArrayList<String>();
		File dest = new File(MainActivity.STORAGE_DIRECTORY, "video.mp4");

		// Overrides finish only to record the name; the download runs off the main thread, so the
		// test polls with waitFor.
		Utils.download(url(server, "/video.mp4"), dest.getPath(), new DefaultDownloadListener(new GuiUpdateHandler(main)) {
			@Override
			public void finish(String destFileName) {
				finished.add(destFileName);
			}
		});
		// Also waits for the task list to empty, which shows the download dropped its entry after
		// finishing.
		waitFor(() -> finished.size() == 1 && DownloadTaskManager.getDownloadTaskList().isEmpty());
		assertEquals(dest.getPath(), finished.get(0));
		assertArrayEquals(video, Files.readAllBytes(dest.toPath()));

		// The server has no context for this path and answers 404; the listener must turn that
		// into the dialog text below and still empty the list.
		Utils.download(url(server, "/missing.mp4"), new File(MainActivity.STORAGE_DIRECTORY, "missing.mp4").getPath(),
				new DefaultDownloadListener(new GuiUpdateHandler(main)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("File not found. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(DownloadTaskManager.getDownloadTaskList().isEmpty());
	}

	@Test
	public void downloadCompleteHandlerPostsOneNotificationEach() throws Exception {
		MainActivity main = new AppHost().start();
		DownloadCompleteHandler handler = new DownloadCompleteHandler(main);
		// Two messages carry different file names in obj, and one idle delivers both.
		handler.sendMessage(Message.obtain(handler, 0, "cats.mp4"));
		handler.sendMessage(Message.obtain(handler, 0, "dogs.flv"));
		idle();

		List<Notification> notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Two notifications remain, so the handler does not reuse a single id and tag for both.
		assertEquals(2, notifications.size());
		// Checked with contains, since the order of getAllNotifications is not relied on.
		List<String> tickers = Arrays.asList(notifications.get(0).tickerText.toString(), notifications.get(1).tickerText.toString());
		assertTrue(tickers.contains("Finished downloading cats.mp4"));
		assertTrue(tickers.contains("Finished downloading dogs.flv"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// without a small icon the system refuses a notification
		assertNotEquals(0, notifications.get(0).icon);
	}

	@Test
	public void siteLocksByUrl() throws Exception {
		new AppHost().start();
		// One URL from each group: XNXX starts locked and NICONICO starts unlocked on a free
		// install.
		String adult = VideoSiteEnum.XNXX.getUrl();
		String common = VideoSiteEnum.NICONICO.getUrl();
		assertTrue(SiteLockMananger.isLocked(adult));
		assertTrue(SiteLockMananger.isLocked(VideoSiteEnum.TUBE8.getUrl()));
		assertFalse(SiteLockMananger.isLocked(common));

		SiteLockMananger.unlock(adult);
		SiteLockMananger.lock(common);
		assertFalse(SiteLockMananger.isLocked(adult));
		assertTrue(SiteLockMananger.isLocked(common));
		// TUBE8 stays locked after XNXX is unlocked, because locks are kept per URL.
		assertTrue(SiteLockMananger.isLocked(VideoSiteEnum.TUBE8.getUrl()));

		// initialize reads Settings.PREMIUM_VERSION, so setting it first must unlock every visible
		// site.
		Settings.PREMIUM_VERSION = true;
		SiteLockMananger.initialize();
		for (VideoSiteEnum site : VideoSiteEnum.getVisibleSites()) {
			assertFalse(site.name(), SiteLockMananger.isLocked(site.getUrl()));
		}
	}

	/** Percent-encoded twice, as these sites send their URLs. */
	private static String twice(String text) throws Exception {
		// Encodes twice, so % from the first pass becomes %25: a colon becomes %3A, then %253A.
		return URLEncoder.encode(URLEncoder.encode(text, "UTF-8"), "UTF-8");
	}

	/**
	 * Joins each task's source URL and file name with one space and keeps list order, so order is
	 * part of the comparison.
	 */
	private static List<String> tasks(List<DownloadInfo> list) {
		List<String> tasks = new ArrayList<String>();
		for (DownloadInfo info : list) {
			tasks.add(info.getSrcfileUrl() + " " + info.getDestFileName());
		}
		return tasks;
	}
}
