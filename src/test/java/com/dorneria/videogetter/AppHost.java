package com.dorneria.videogetter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.android.vending.billing.StandInStore;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.dorneria.videogetter.ui.BrowserActivity;
import com.dorneria.videogetter.ui.DownloadProgressManager;
import com.dorneria.videogetter.ui.FavoritesHelper;
import com.dorneria.videogetter.ui.GuiUtil;
import com.dorneria.videogetter.ui.MainActivity;
import com.dorneria.videogetter.ui.Settings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the device's part for the app: a fresh process, the store's billing service handed to the
 * app's bind intent, AsyncTasks on the thread pool as for an app that targets 12 or lower, then
 * the manifest's launcher activity. Also serves test pages and files on 127.0.0.1.
 */
public class AppHost {
	public StandInStore store = new StandInStore();
	public ActivityController<? extends Activity> controller;

	public MainActivity start() throws Exception {
		newProcess();
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Tabs start through ActivityThread.startActivityNow, which asks an SDK sandbox that Robolectric
		// lacks: the host runs without one, as the devices of this app's era do.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		java.lang.reflect.Field featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		featureFlags.set(null, flags);
		Context app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInStore.class.getName()), store);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).setup();
		idle();
		return (MainActivity) controller.get();
	}

	/** Closes the app and starts it again in a new process; files and preferences stay. */
	public MainActivity restart() throws Exception {
		controller.pause().stop().destroy();
		return start();
	}

	/** What a new process has: the app's static state at its first values. */
	private static void newProcess() throws Exception {
		Settings.PREMIUM_VERSION = false;
		BrowserActivity.curURL = null;
		BrowserActivity.title = null;
		DownloadTaskManager.clearDownloadTaskList();
		DownloadProgressManager.clearDownloadTaskList();
		java.lang.reflect.Field instance = FavoritesHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		java.lang.reflect.Field favorites = FavoritesHelper.class.getDeclaredField("favorites");
		favorites.setAccessible(true);
		favorites.set(null, new ArrayList<Object>());
	}

	/** Runs what is due on the main looper, frames included. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** A tap on the main screen's tab at position. */
	public static void clickTab(MainActivity main, int position) {
		GridView tabBar = (GridView) main.findViewById(R.id.gridView1);
		tabBar.performItemClick(tabBar.getChildAt(position), position, position);
		idle();
	}

	/**
	 * What the WebView tells the browser as it shows url, which draws nothing here: the page
	 * starts, finishes, then loads each of the resources (videos load once they play, after the
	 * browser has read the page's title).
	 */
	public static void showPage(String url, String... resources) throws InterruptedException {
		WebView webView = GuiUtil.browserActivity.getWebView();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		long titled = titled(url);
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		if (!url.contains("youtube.com")) {
			waitFor(() -> titled(url) > titled);
		}
		for (String resource : resources) {
			client.onLoadResource(webView, resource);
		}
		idle();
	}

	/** How often the browser has named url's page. */
	public static long titled(String url) {
		return ShadowLog.getLogsForTag("BrowserActivity").stream().filter(log -> log.msg.endsWith(", url = " + url)).count();
	}

	/** Runs the main looper until condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A server on 127.0.0.1 that answers each path with its body and content type. */
	public static HttpServer serve(Object... pathTypeBody) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (int i = 0; i < pathTypeBody.length; i += 3) {
			final String type = (String) pathTypeBody[i + 1];
			final Object body = pathTypeBody[i + 2];
			server.createContext((String) pathTypeBody[i], exchange -> {
				byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
