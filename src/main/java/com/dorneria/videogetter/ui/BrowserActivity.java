/*
 * Runs the in-app browser: a WebView driven by an address bar, a refresh button and a favourite
 * button. onCreate wires the views and picks the first page, which is the localized help page, a
 * URL from the launching intent, or the last URL kept in Settings, then loads it. The
 * InnerWebClient callbacks keep curURL, Settings.lastUrl and the address bar in step with each
 * page start. On each finished page they start background tasks that read the title and hand the
 * page and each loaded resource to UrlParseAysncTask. State other classes read lives in public
 * static fields (curURL, title, html and the cookie), so it outlives any one instance of the
 * activity.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.core.DownloadTaskManager;
import com.dorneria.videogetter.core.Utils;
import com.dorneria.videogetter.core.VideoSiteEnum;

import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreate points GuiUtil.browserActivity at the new instance, so other screens reach the live
 * browser through it.
 */
public class BrowserActivity extends Activity {

	private static final String TAG = "BrowserActivity";
	/** user agent mode: mobile */
	public static final int USER_MOBILE = 0;
	/** user agent mode: desktop */
	public static final int USER_DESKTOP = 1;
	/**
	 * Set as the WebView's user agent in onCreate, so pages see a desktop browser.
	 */
	public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
	public static final String HTTP_PROTOCOL = "http://";
	private static final String YOUTUBE = "youtube.com";
	private static final Pattern PROTOCOL_PATTERN = Pattern
			.compile("^[a-zA-Z]+://");
	private static final String ABOUT_BLANK = "about:blank";
	/**
	 * When true, onCreate loads the help page instead of an intent URL, curURL or the saved last
	 * URL.
	 */
	public static boolean showHelp = false;

	/**
	 * Written by onCreate, loadPage, doLoadPage and onPageStarted; being static, it keeps its
	 * value across activity instances.
	 */
	public static String curURL;
	/**
	 * Title of the last finished page, set by PageTitleAsyncTask; onLoadResource appends a running
	 * count to it to name each resource.
	 */
	public static String title;
	/**
	 * Markup that the injected page script sends back through HTMLOUT after each finished page.
	 */
	public static String html;
	/**
	 * Read and written only through the synchronized accessors at the end of the class.
	 */
	private static String CUR_COOKIE = "";
	private EditText addressBar;
	private WebView webView;
	private Button favoriteBtn;
	private ProgressBar progressBar;
	private FavoritesHelper favoriteHelper;
	/**
	 * Says whether the page shown is saved; the favourite button adds or removes according to this
	 * value, so it must match the current page.
	 */
	private boolean isFavorite = false;
	private ImageButton freshBtn;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GuiUtil.browserActivity = this;

		setContentView(R.layout.home);
		Log.i(TAG, "create");

		addressBar = (EditText) findViewById(R.id.addressBar);
		webView = (WebView) findViewById(R.id.webView1);
		favoriteBtn = (Button) findViewById(R.id.favoriteBtn);
		freshBtn = (ImageButton) findViewById(R.id.freshBtn);
		progressBar = (ProgressBar) findViewById(R.id.pageLoadProgressBar);
		// WebChromeClient reports progress from 0 to 100, so the bar's maximum matches that range.
		progressBar.setMax(100);

		favoriteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title lookup reads the page over the network, so it runs in
				// FavoriteAsyncTask rather than on the UI thread.
				final String url = addressBar.getText().toString();
				new FavoriteAsyncTask().execute(url);
			}
		});

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A URL passed by the launching intent replaces curURL; without one, the static value
			// from before is kept.
			final String urlParam = (String) extras.get("url");
			if (urlParam != null) {
				curURL = urlParam;
			}
		}

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// setPluginsEnabled gave way to setPluginState in API 8, so the call is chosen by SDK
		// level.
		if (Build.VERSION.SDK_INT < 8) {
			settings.setPluginsEnabled(true);
		} else {
			settings.setPluginState(WebSettings.PluginState.ON);
		}

		// Starts zoomed out to 50% with wide-viewport overview layout, so a desktop page first
		// shows whole.
		webView.setInitialScale(50);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUserAgentString(DESKTOP_USER_AGENT);
		webView.setScrollbarFadingEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;

				default:
					break;
				}

				return false;
			}
		});

		// Every page's scripts reach the objects added here. Before 5.0 (API 21) the WebView let them
		// reach the whole app through getClass, so nothing is added there. URLOUT is not added: only
		// a page's script would call it, and it let any page rewrite curURL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
		}

		webView.setWebViewClient(new InnerWebClient());
		webView.setWebChromeClient(new MyWebChromeClient(this));
		addressBar.setOnEditorActionListener(new AddressBarListener(this));
		freshBtn.setOnClickListener(new FreshBtnListener(this));

		favoriteHelper = FavoritesHelper.getInstance();

		// Settings must be loaded before the start page is chosen, because Settings.lastUrl
		// supplies it.
		Settings.load(this);
		
		if (showHelp) {
			final String helpPage = getHelpPage();
			curURL = helpPage;
			addressBar.setText(helpPage);
			
			webView.loadUrl(helpPage);
		} else {
			// curURL may already hold an intent URL or a page from an earlier instance, since the
			// field is static.
			if (curURL == null) {
				curURL = Settings.lastUrl;
			}
			addressBar.setText(curURL);
			webView.loadUrl(curURL);
		}
	}
	
	/**
	 * Uses help-<language>.html from the assets root when it exists, for example help-de.html
	 * under a German locale, and falls back to help.html when that file is absent or the asset
	 * list cannot be read.
	 */
	private String getHelpPage() {
		String pref = "file:///android_asset/help";
		final String language = getResources().getConfiguration().locale.getLanguage().toString();
		String filePath = pref + "-" + language + ".html";
		
		String fileName = "help-" + language + ".html";
		
		try {
			final String[] fileNames = getResources().getAssets().list("");
			final boolean exist = Arrays.asList(fileNames).contains(fileName);
			if (!exist) {
				filePath = pref + ".html";
			}
		} catch (final Exception e) {
			filePath = pref + ".html";
		}
		
		return filePath;
	}

	/**
	 * Same steps as loadPage but reads the address bar itself; blank or whitespace-only text loads
	 * nothing and leaves curURL unchanged.
	 */
	public void doLoadPage() {
		String url = addressBar.getText().toString();
		Log.d(TAG, "url=" + url + ", StringUtils.isEmpty(url.trim())"
				+ StringUtils.isEmpty(url.trim()));

		if (!StringUtils.isEmpty(url.trim())) {
			final Matcher matcher = PROTOCOL_PATTERN.matcher(url);
			if (matcher.find()) {
				curURL = url;
			} else {
				curURL = HTTP_PROTOCOL + url;
			}

			webView.loadUrl(curURL);
		}
	}

	/**
	 * Returns true when the action was handled, which stops the TextView's default handling.
	 */
	public boolean doLoadPageByEnter(final TextView v, int actionId,
			final KeyEvent event) {
		boolean result = true;

		// An IME action such as Go comes without a key event.
		if (event == null && actionId != EditorInfo.IME_NULL) {
			loadPage(v.getText().toString());
		} else if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				String url = v.getText().toString();

				loadPage(url);
			}
		} else {
			// Any other key or action goes back to the TextView's default handling.
			result = false;
		}

		return result;
	}

	public void loadPage(String url) {
		Log.d(TAG, "url=" + url + ", StringUtils.isEmpty(url.trim())"
				+ StringUtils.isEmpty(url.trim()));

		if (!StringUtils.isEmpty(url.trim())) {
			Log.d(TAG, "###1");
			final Matcher matcher = PROTOCOL_PATTERN.matcher(url);
			if (matcher.find()) {
				curURL = url;
			} else {
				curURL = HTTP_PROTOCOL + url;
			}

			webView.loadUrl(curURL);
		}
	}

	/**
	 * Reads the page title off the UI thread, then adds or removes the favourite in onPostExecute
	 * on the UI thread; if the title read fails, the page is saved with an empty title.
	 */
	class FavoriteAsyncTask extends AsyncTask<String, Integer, Long> {
		private String aUrl;
		private String aTitle = "";

		@Override
		protected Long doInBackground(final String... params) {
			aUrl = params[0];

			final String encode = VideoSiteEnum.getCharset(aUrl);

			try {
				aTitle = Utils.getTitleFromUrl(aUrl, encode);
			} catch (final Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Long result) {
			// isFavorite was set for the shown page by onPageFinished or an earlier toggle, so a
			// saved page is removed and an unsaved one is added.
			if (isFavorite) {
				// remove favorite
				removeFavorite(aUrl);
			} else {
				// add favorite
				final PageInfo pageInfo = new PageInfo(aTitle, aUrl);
				addFavorite(pageInfo);
			}
		}
	}

	/**
	 * Reads a finished page's title, then probes the page under it. A page whose title cannot be
	 * read gets a new "Video_" title rather than the previous page's.
	 */
	class PageTitleAsyncTask extends AsyncTask<String, Integer, String> {
		private String url;

		@Override
		protected String doInBackground(final String... params) {
			url = params[0];
			final String videoType = Utils.getVideoTypeFromURL(url);
			// URLs that Utils already classes as a video type are not fetched for a title;
			// returning null leads to the generated name.
			return StringUtils.isEmpty(videoType) ? getPageTitle(url) : null;
		}

		@Override
		protected void onPostExecute(final String orgTitle) {
			// Slashes become dashes, so "Part 1/2" turns into "Part 1-2".
			title = orgTitle == null ? null : orgTitle.replace("/", "-");
			if (StringUtils.isEmpty(title) || title.equals("null")) {
				title = "Video_" + System.currentTimeMillis();
			}
			
			// Started only after the title is settled, so the task gets the final name.
			new UrlParseAysncTask().execute(url, title);

			Log.i(TAG, "onPageFinished, title = " + title + ", url = "
					+ url);
		}
	}

	/**
	 * Registered as HTMLOUT on API 21 and later; processHTML is called by the script injected in
	 * onPageFinished, and such calls arrive on a WebView background thread, not the UI thread.
	 */
	class MyJavascriptInterface {
		@JavascriptInterface
		public void processHTML(final String html) {
			BrowserActivity.html = html;
		}
	}

	class GetUrlJavascriptInterface {
		@JavascriptInterface
		public void getURL(final String url) {
			Log.d(TAG,	"GetUrlJavascriptInterface. url = " + url);
			curURL = url;
		}
	}

	class InnerWebClient extends WebViewClient {
		/**
		 * Numbers the resources loaded since the last page start, so each handed-on resource gets
		 * a different name.
		 */
		private int videoCount = 0;

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			if (!StringUtils.isEquals(ABOUT_BLANK, url)) {
				// about:blank loads no content, so it does not show the progress bar.
				setProgressBarVisibility(View.VISIBLE);
			}
			// Returning false lets the WebView load the link itself.
			return false;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			// Every reported error shows the same dialog; errorCode and description are not shown.
			GuiUtil.showDialog(BrowserActivity.this, "", "Connection Error");
		}

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Resets per-page state before the new page loads: the plain star, the main screen's
			// download count, the task list and the resource counter.
			favoriteBtn.setBackgroundResource(R.drawable.favorites);

			GuiUtil.mainActivity.resetDownloadResourceCount();
			DownloadTaskManager.clearDownloadTaskList();
			videoCount = 0;
			curURL = url;
			// Saving here lets the next launch reopen this page through Settings.lastUrl.
			Settings.lastUrl = url;
			addressBar.setText(url);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			if (!StringUtils.isEquals(ABOUT_BLANK, url)) {
				// YouTube pages go only to YoutubeParseAsyncTask; title, markup and favourite
				// state are not refreshed for them.
				if(url.contains(YOUTUBE)) {
					new YoutubeParseAsyncTask().execute(url);
				} else {
					// The page is read for its title off the UI thread.
					new PageTitleAsyncTask().execute(url);
	
					// Runs a script in the page that sends the markup of the whole html element to
					// HTMLOUT.processHTML.
					webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	
					final String pageURL = url;
					// Sets the star for the finished page, since onPageStarted reset it to plain.
					if (favoriteHelper.isFavorite(pageURL)) {
						isFavorite = true;
						favoriteBtn.setBackgroundResource(R.drawable.favorites_color);
					} else {
						isFavorite = false;
						favoriteBtn.setBackgroundResource(R.drawable.favorites);
					}
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			
			// Outside YouTube, each loaded resource is handed on with a name built from title and
			// the count, so title "Clip" and count 3 give "Clip3".
			if (!curURL.contains(YOUTUBE)) {
				videoCount++;
				new UrlParseAysncTask().execute(url, title + videoCount);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without page history, Back is the main screen's.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			getParent().onBackPressed();
		}
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Parses the site only to log its name; the value returned is curURL unchanged.
	 */
	public String getCurURL() {
		final VideoSiteEnum siteEnum = VideoSiteEnum.parseFromURL(curURL);
		Log.d(TAG, "siteEnum = " + siteEnum.getName());
		return curURL;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "destroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		Log.d(TAG, "menuItem = " + menuItem.getItemId());
		int menuId = menuItem.getItemId();
		if (menuId == R.id.menu_contact) {
			final Resources r = getResources();
			// ACTION_SENDTO with a mailto URI offers only apps that handle mail.
			final Intent email = new Intent(android.content.Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "contact@mail.example", null));
			final String subject = r.getString(R.string.app_name);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			final String chooserTitle = r.getString(R.string.share_chooser_title);
			startActivity(Intent.createChooser(email, chooserTitle));
		} else if (menuId == R.id.menu_share) {
			Log.d(TAG, "do share");
			share();
		} else if (menuId == R.id.menu_disclaimer) {
			final Intent intent = new Intent(this, DisclaimerActivity.class);
			startActivity(intent);
		} else if (menuId == R.id.menu_rank) {
			// Opens the app's store page in whatever app handles that link.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ Settings.GOOGLE_PLAY_ID)));
		}
		
		// Returns true for every item, whether or not one of the branches handled it.
		return true;
	}
	
	/**
	 * Builds the text from the main activity's resources and starts the chooser from that
	 * activity, not from this one.
	 */
	private void share() {
		final Context context = GuiUtil.mainActivity;
		final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		final String shareTitle = context.getString(R.string.app_name);
		final String downloadPageUrl = context.getString(R.string.download_page_url);
		final String shareBody = context.getString(
				R.string.share_content, shareTitle, downloadPageUrl);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		context.startActivity(Intent.createChooser(sharingIntent, context
				.getString(R.string.share_chooser_title)));
	}

	public class MyWebChromeClient extends WebChromeClient {
		private BrowserActivity mActivity;

		public MyWebChromeClient(final BrowserActivity activity) {
			mActivity = activity;
		}

		/**
		 * Tell the host application the current progress of loading a page.
		 * 
		 * @param view
		 *            The WebView that initiated the callback.
		 * @param newProgress
		 *            Current page loading progress, represented by an integer
		 *            between 0 and 100.
		 */
		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			mActivity.updatePageLoadProgress(newProgress);

			// At 100 the load is complete, so the bar is hidden; shouldOverrideUrlLoading shows it
			// again on the next link.
			if (newProgress == 100) {
				mActivity.setProgressBarVisibility(View.GONE);

				mActivity.scrollToHideAddressBar();
			}
		}
	}

	/**
	 * Set the progress of the "web page load" progress bar
	 * 
	 * @param progress
	 */
	public void updatePageLoadProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressBarVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	public void scrollToHideAddressBar() {
	}

	/**
	 * Keeps isFavorite, the button image and the stored list in step; removeFavorite does the same
	 * in reverse.
	 */
	private void addFavorite(final PageInfo pageInfo) {
		isFavorite = true;
		favoriteBtn.setBackgroundResource(R.drawable.favorites_color);
		favoriteHelper.addFavorite(pageInfo);
	}

	private void removeFavorite(final String url) {
		isFavorite = false;
		favoriteBtn.setBackgroundResource(R.drawable.favorites);
		favoriteHelper.removeFavorite(url);
	}

	/**
	 * Downloads the page with the charset VideoSiteEnum gives for the URL and extracts its title;
	 * any failure, a malformed URL included, yields null.
	 */
	private String getPageTitle(final String url) {
		String title = null;
		try {
			final String encode = VideoSiteEnum.getCharset(url);
			final String html = Utils.getHTML(new URL(url), encode);
			title = Utils.getTitleFromSource(html, encode);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return title;
	}

	/**
	 * Synchronized on the class, so a cookie written on one thread is seen by readers on others.
	 */
	public static synchronized void setCurCookie(String cookie) {
		BrowserActivity.CUR_COOKIE = cookie;
	}

	public static synchronized String getCurCookie() {
		return BrowserActivity.CUR_COOKIE;
	}
}
