/*
 * Covers the screens other than browsing and downloading: the Videos tab's file list, favorites,
 * the Help tab's site list, the Menu tab, buying premium through host.store, the browser's options
 * menu, the exit prompt and the ads. Each test starts the app through AppHost. Tabs hold their
 * screens as child activities, so find walks the current child of each ActivityGroup to reach a
 * view. Only the tests that need pages make a local server, and stopServer stops it afterwards. A
 * ListView holds views only for rows laid out, so tests scroll and idle before reading a row.
 */
package com.dorneria.videogetter.ui;

import static com.dorneria.videogetter.AppHost.clickTab;
import static com.dorneria.videogetter.AppHost.idle;
import static com.dorneria.videogetter.AppHost.serve;
import static com.dorneria.videogetter.AppHost.showPage;
import static com.dorneria.videogetter.AppHost.url;
import static com.dorneria.videogetter.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneria.videogetter.AppHost;
import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.Utils;
import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final AppHost host = new AppHost();
	/**
	 * Null unless the test serves pages, which stopServer checks.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void downloadedVideos() throws Exception {
		MainActivity main = host.start();
		// A larger offset means a newer file, so NEW.FLV sorts above old.mp4; notes.txt is not a
		// video and is left out.
		file("old.mp4", 2000, 1000);
		file("NEW.FLV", 300000, 3000);
		file("notes.txt", 10, 4000);
		clickTab(main, 2);
		ListView list = (ListView) find(main, R.id.historyList);
		assertEquals(Arrays.asList("NEW.FLV", "old.mp4"), names(list));
		// 2000 / 1024 = 1.95, shown as "2 KB"; 300000 / 1024 = 292.97, shown as "293 KB".
		assertEquals("2 KB", text(list.getChildAt(1), R.id.vedio_size));
		assertEquals("293 KB", text(list.getChildAt(0), R.id.vedio_size));
		assertTrue(text(list.getChildAt(0), R.id.vedio_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// The newest file appears at the top with no action from the test, through the screen's
		// own refresh.
		file("later.3gp", 100, 5000);
		waitFor(() -> names(list).size() == 3);
		assertEquals("later.3gp", names(list).get(0));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The type is built from the extension as written, so it keeps the capitals: "video/FLV".
		assertEquals("video/FLV", play.getType());
		assertEquals(new File(MainActivity.STORAGE_DIRECTORY, "NEW.FLV").getPath(), play.getData().getPath());

		// Row 2 is old.mp4, under later.3gp and NEW.FLV.
		chooseOnLongPress(list, 2, "Rename");
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("renamed.mp4");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(MainActivity.STORAGE_DIRECTORY, "renamed.mp4").exists());
		assertFalse(new File(MainActivity.STORAGE_DIRECTORY, "old.mp4").exists());
		assertEquals("renamed.mp4", names(list).get(2));

		chooseOnLongPress(list, 2, "Delete");
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this file?", shadowOf(delete).getMessage());
		// Cancel leaves the file in place.
		delete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(MainActivity.STORAGE_DIRECTORY, "renamed.mp4").exists());
		chooseOnLongPress(list, 2, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(MainActivity.STORAGE_DIRECTORY, "renamed.mp4").exists());
		assertEquals(Arrays.asList("later.3gp", "NEW.FLV"), names(list));

		// a long press with the finger offers the options and plays nothing
		View row = list.getChildAt(1);
		// Center of row 1, in the list's coordinates.
		int x = row.getWidth() / 2;
		int y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Runs the main looper past the long-press timeout, plus 200 ms, so the long press fires
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The lifted finger doesn't count as a tap that plays the file.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the screen's refresh ends with it
		long refreshing = refreshTasks();
		host.controller.pause().stop().destroy();
		waitFor(() -> refreshTasks() == refreshing - 1);
	}

	@Test
	public void favorites() throws Exception {
		server = serve("/cats.html", "text/html", "<html><head>\n<title>Cat Pictures</title>\n</head></html>\n",
				"/dogs.html", "text/html", "<html><head>\n<title>Dogs</title>\n</head></html>\n");
		MainActivity main = host.start();
		BrowserActivity browser = GuiUtil.browserActivity;
		View star = browser.findViewById(R.id.favoriteBtn);
		showPage(url(server, "/dogs.html"));
		star.performClick();
		waitFor(() -> FavoritesHelper.getInstance().getFavorites().size() == 1);
		showPage(url(server, "/cats.html"));
		star.performClick();
		waitFor(() -> FavoritesHelper.getInstance().getFavorites().size() == 2);
		// The star is colored while the current page is a favorite.
		assertEquals(R.drawable.favorites_color, shadowOf(star.getBackground()).getCreatedFromResId());
		// A third press on the same page removes it again.
		star.performClick();
		waitFor(() -> FavoritesHelper.getInstance().getFavorites().size() == 1);
		assertEquals(R.drawable.favorites, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		waitFor(() -> FavoritesHelper.getInstance().getFavorites().size() == 2);

		// Favorites survive a restart.
		main = host.restart();
		clickTab(main, 4);
		// Row 2 of the menu is Favorites.
		clickRow((ListView) find(main, R.id.menuListView), 2);
		ListView list = (ListView) find(main, R.id.favoriteListView);
		// Dogs comes first, because Cats was removed and added again after it.
		assertEquals("Dogs", text(list.getChildAt(0), R.id.titleTextView));
		assertEquals(url(server, "/cats.html"), text(list.getChildAt(1), R.id.urlTextView));
		assertEquals("Cat Pictures", text(list.getChildAt(1), R.id.titleTextView));

		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getChildCount());

		// Opening a favorite switches to the browser tab and loads its URL.
		clickRow(list, 0);
		assertEquals(0, main.highLightPosition);
		assertEquals(url(server, "/cats.html"), shadowOf(GuiUtil.browserActivity.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void helpListsSitesWithLocksAndShowsUsage() throws Exception {
		MainActivity main = host.start();
		clickTab(main, 3);
		ListView sites = (ListView) find(main, R.id.supportedSiteListView);
		// The adapter holds every site, though only the rows on screen have views.
		assertEquals(24, sites.getAdapter().getCount());
		View niconico = sites.getChildAt(0);
		assertEquals("Niconico", text(niconico, R.id.site_name));
		assertEquals("Common", text(niconico, R.id.site_type));
		assertEquals(R.drawable.logo_niconico, shadowOf(niconico.findViewById(R.id.site_icon).getBackground()).getCreatedFromResId());
		// A site that is not locked has no lock image.
		assertNull(niconico.findViewById(R.id.lock_icon).getBackground());
		int spankwire = siteRow(sites, "Spankwire");
		// Scrolls so the locked row gets a view.
		sites.setSelection(spankwire);
		idle();
		View locked = findRow(sites, "Spankwire");
		assertEquals("Adult", text(locked, R.id.site_type));
		assertEquals(R.drawable.lock, shadowOf(locked.findViewById(R.id.lock_icon).getBackground()).getCreatedFromResId());

		// Tapping a locked site asks to buy premium; Yes asks host.store, which reports nothing
		// bought.
		sites.performItemClick(locked, spankwire, spankwire);
		idle();
		assertEquals("Videos from this site can be downloaded in the premium edition. Open the store?",
				((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("Not purchased: the app stays the free edition."));

		sites.setSelection(0);
		idle();
		// After scrolling back, row 1 is laid out again; tapping it opens the site in the browser
		// tab.
		sites.performItemClick(sites.getChildAt(1), 1, 1);
		idle();
		assertEquals(0, main.highLightPosition);
		assertEquals("http://www.spike.com/", shadowOf(GuiUtil.browserActivity.getWebView()).getLastLoadedUrl());

		clickTab(main, 3);
		GridView helpTabs = (GridView) find(main, R.id.menuView);
		// The grid's items mark their label with the tag "text".
		assertEquals("Usage", ((TextView) helpTabs.getChildAt(1).findViewWithTag("text")).getText());
		helpTabs.performItemClick(helpTabs.getChildAt(1), 1, 1);
		idle();
		assertEquals("file:///android_asset/help.html", ((WebView) find(main, R.id.webView)).getUrl());
	}

	@Test
	public void menuEntriesDoTheirJobs() throws Exception {
		MainActivity main = host.start();
		clickTab(main, 4);
		ListView menu = (ListView) find(main, R.id.menuListView);
		// The free edition lists four entries.
		assertEquals(Arrays.asList("More apps", "Purchase premium", "Favorites", "Exit"), texts(menu, R.id.urlTextView));
		clickRow(menu, 0);
		assertEquals("http://play.google.com/store/apps/developer?id=Dorneria",
				((WebView) find(main, R.id.webView)).getUrl());

		clickTab(main, 4);
		ListView exitMenu = (ListView) find(main, R.id.menuListView);
		// The activity that shows the menu, whose finishing the exit prompt controls.
		Activity menuScreen = (Activity) exitMenu.getContext();
		clickRow(exitMenu, 3);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the app?", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(menuScreen.isFinishing());
		clickRow(exitMenu, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// On a device a tab's finish() finishes its ActivityGroup, the app; Robolectric stops at the tab.
		assertTrue(menuScreen.isFinishing());
	}

	@Test
	public void purchasePremium() throws Exception {
		MainActivity main = host.start();
		clickTab(main, 4);
		clickRow((ListView) find(main, R.id.menuListView), 1);
		// The store reports nothing bought, so the app stays free and the menu keeps all four
		// entries.
		assertTrue(ShadowToast.showedToast("Not purchased: the app stays the free edition."));
		assertFalse(Settings.PREMIUM_VERSION);
		assertEquals(4, ((ListView) find(main, R.id.menuListView)).getChildCount());

		// From now on the store reports this item as bought.
		host.store.setPaid(Utils.SKU_MANAGED_SITES);
		clickRow((ListView) find(main, R.id.menuListView), 1);
		assertTrue(Settings.PREMIUM_VERSION);
		// Premium drops the purchase and favorites entries, and the ad.
		assertEquals(Arrays.asList("More apps", "Exit"), texts((ListView) find(main, R.id.menuListView), R.id.urlTextView));
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.admobView)).getChildCount());

		// Premium is still set after a restart.
		main = host.restart();
		assertTrue(Settings.PREMIUM_VERSION);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.admobView)).getChildCount());
		clickTab(main, 3);
		ListView sites = (ListView) find(main, R.id.supportedSiteListView);
		int spankwire = siteRow(sites, "Spankwire");
		sites.setSelection(spankwire);
		idle();
		View unlocked = findRow(sites, "Spankwire");
		// In premium, the lock image is hidden and the site opens directly.
		assertEquals(View.GONE, unlocked.findViewById(R.id.lock_icon).getVisibility());
		sites.performItemClick(unlocked, spankwire, spankwire);
		idle();
		assertEquals("http://www.spankwire.com", shadowOf(GuiUtil.browserActivity.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void browserOptionsMenu() throws Exception {
		host.start();
		BrowserActivity browser = GuiUtil.browserActivity;
		shadowOf(browser).clickMenuItem(R.id.menu_contact);
		Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
		// The contact entry starts a chooser that wraps the e-mail intent.
		Intent email = contact.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());

		shadowOf(browser).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertEquals("Video Getter Lite finds the videos on web pages and downloads them: "
				+ "http://play.google.com/store/apps/details?id=com.dorneria.videogetter.lite", text.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(browser).clickMenuItem(R.id.menu_disclaimer);
		Intent disclaimer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Builds the disclaimer screen from the intent the browser started, to check its text and
		// close button.
		Activity shown = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer).setup().get();
		assertTrue(((TextView) ((ViewGroup) shown.findViewById(R.id.closeBtn).getParent()).getChildAt(1)).getText()
				.toString().startsWith("Download only videos"));
		shown.findViewById(R.id.closeBtn).performClick();
		assertTrue(shown.isFinishing());

		shadowOf(browser).clickMenuItem(R.id.menu_rank);
		assertEquals("http://play.google.com/store/apps/details?id=com.dorneria.videogetter.lite",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void backOnTheMainScreenAsksToExitAndSaves() throws Exception {
		server = serve("/cats.html", "text/html", "<html><head>\n<title>Cats</title>\n</head></html>\n");
		MainActivity main = host.start();
		showPage(url(server, "/cats.html"));
		GuiUtil.browserActivity.findViewById(R.id.favoriteBtn).performClick();
		waitFor(() -> FavoritesHelper.getInstance().getFavorites().size() == 1);
		// Back is pressed while the Help tab is shown.
		clickTab(main, 3);

		back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the app?", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		back(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());

		host.restart();
		// The restarted app reloads the last page and keeps the saved favorite.
		assertEquals(url(server, "/cats.html"), shadowOf(GuiUtil.browserActivity.getWebView()).getLastLoadedUrl());
		assertEquals("Cats", FavoritesHelper.getInstance().getFavorites().get(0).title);
	}

	@Test
	public void adsEarnAPointOnLeavingAtMostOnceIn30Seconds() throws Exception {
		MainActivity main = host.start();
		AdView ad = (AdView) ((ViewGroup) main.findViewById(R.id.admobView)).getChildAt(0);
		// Baseline, since points are kept in Settings.
		int points = Settings.getPoint();
		ad.performClick();
		assertEquals(points + 1, Settings.getPoint());
		// A second click right after the first adds no point.
		ad.performClick();
		assertEquals(points + 1, Settings.getPoint());

		// Saving premium makes the next start show no ad.
		Settings.PREMIUM_VERSION = true;
		Settings.save(main);
		main = host.restart();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.admobView)).getChildCount());
	}

	/** How many threads run a videos screen's refresh now. */
	private static long refreshTasks() {
		// Matches on the class name's ending, so the task's package doesn't matter.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().endsWith("VideoListRefreshAsyncTask"))).count();
	}

	/** The view with id on the screen shown in the main screen's content area. */
	private static View find(MainActivity main, int id) {
		// Starts at the main screen and steps into the current child of each ActivityGroup until
		// one has the view. It returns null if the chain ends without it.
		Activity shown = main;
		View view = null;
		while (view == null && shown instanceof ActivityGroup) {
			LocalActivityManager tabs = ((ActivityGroup) shown).getLocalActivityManager();
			shown = tabs.getActivity(tabs.getCurrentId());
			view = shown.findViewById(id);
		}
		return view;
	}

	private static void back(MainActivity main) {
		// A full press, down then up, then idle so the exit prompt is shown.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void file(String name, int length, long modified) throws Exception {
		File file = new File(MainActivity.STORAGE_DIRECTORY, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Zero bytes of the given length.
			out.write(new byte[length]);
		}
		// All files are about 100 seconds old, with the offset, in milliseconds, setting their
		// order.
		file.setLastModified(System.currentTimeMillis() - 100000 + modified);
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private static void chooseOnLongPress(ListView list, int position, String option) {
		// Calls the long-click listener directly, then picks the option by its label.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
		ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		int index = texts(options, android.R.id.text1).indexOf(option);
		clickRow(options, index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	private static List<String> names(ListView list) {
		// Idles first, so the names reflect the adapter's latest data.
		idle();
		return texts(list, R.id.vedio_name);
	}

	private static int siteRow(ListView sites, String name) {
		for (int i = 0; i < sites.getAdapter().getCount(); i++) {
			// Each adapter item is a VideoSiteEnum whose getName is a string resource id, turned
			// into the shown name.
			if (RuntimeEnvironment.getApplication().getString(((com.dorneria.videogetter.core.VideoSiteEnum) sites.getAdapter().getItem(i)).getName()).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Unlike siteRow, searches only the rows laid out now.
	 */
	private static View findRow(ListView sites, String name) {
		for (int i = 0; i < sites.getChildCount(); i++) {
			if (text(sites.getChildAt(i), R.id.site_name).equals(name)) {
				return sites.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}
}
