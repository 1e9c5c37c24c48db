/*
 * Turns a video page address into a list of downloadable streams. parseURL takes the id after "v="
 * and asks the get_video_info endpoint, up to five times, until some stream comes back. Each
 * response body is parsed as form-encoded pairs: the title names the files, and the stream-map
 * values go to extractVideoList. That method splits a map into per-stream segments, rebuilds each
 * address through formatDownloadUrl, and keeps only entries with a known extension and a
 * non-negative content length probed over the network. Each kept entry then gets a destination
 * name built from title, id, quality, index and a random number.
 */
package com.dorneria.videogetter.core;

import android.util.Log;

import com.dorneria.videogetter.common.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class YoutubeDownloader2 implements Downloader {

	/**
	 * cleanFilename replaces each of these characters with an underscore, so a title can be used
	 * as a file name.
	 */
	private static final char[] ILLEGAL_FILENAME_CHARACTERS = {'/', '\n','\r', '\t', '\0', '\f', '`', '?','*', '\\', '<', '>', '|', '\"', ':'};

	/**
	 * Captures the MIME type after "type=", e.g. "type=video/x-flv&" gives "video/x-flv"; a
	 * terminating comma, semicolon or ampersand is required, so a type at the very end of a
	 * segment is not found.
	 */
	private static final Pattern TYPE_PATTERN = Pattern
			.compile("type=(video/[a-z0-9]+-?[a-z0-9]+)[,;&]");

	/**
	 * Same rule as the type pattern: "quality=medium," gives "medium", while an unterminated value
	 * gives no match.
	 */
	private static final Pattern QUALITY_PATTERN = Pattern
			.compile("quality=([a-z0-9]+)[,;&]");
	
	/**
	 * The value is in group 2 and must be two runs of digits or upper-case letters joined by a
	 * dot; anything else leaves getSignature returning an empty string.
	 */
	private static final Pattern SIG_PATTERN = Pattern
			.compile("sig(nature)?=([0-9A-Z]+\\.[0-9A-Z]+)");

	private final static String TAG = "YoutubeDownloader2";
	
	private static final String HOST = "www.youtube.com";
	private static final String SCHEME = "http";

	@Override
	public List<DownloadInfo> parseURL(String url)throws Exception {
		String encoding = "UTF-8";
		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13";

		int format = 18;
		
		List<DownloadInfo> downloadTaskList = null;
		String videoId = getVideoId(url);
		
		// The loop stops at the first non-empty list, so an empty list comes back only after all
		// five attempts yield nothing; an exception ends the retries at once.
		for(int i=0 ; i<5 ; ++i)
		{
			downloadTaskList = getVideoResources(videoId,format,encoding,userAgent);
			
			if(downloadTaskList.size() > 0)
				break;
		}
		
		return downloadTaskList;
	}
	
	private List<DownloadInfo> getVideoResources(String videoId, int format, String encoding,String userAgent) throws Exception {	

		List<DownloadInfo> urlList = new ArrayList<DownloadInfo>();
		Log.d(TAG, "Retrieving " + videoId);
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("video_id", videoId));
		qparams.add(new BasicNameValuePair("fmt", format + ""));
		Random rand = new Random();
		// A number from 0 to 999 is sent as the rand parameter.
		qparams.add(new BasicNameValuePair("rand", rand.nextInt(1000) + ""));
		
		URI uri = getUri("get_video_info", qparams);		
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(uri);
		httpget.setHeader("User-Agent", userAgent);
		
		Log.d(TAG, "Executing " + uri);
		HttpResponse response = httpclient.execute(httpget, localContext);
		HttpEntity entity = response.getEntity();		
		
		// Any other status or a missing body leaves urlList empty, so parseURL tries again.
		if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream inputStream = entity.getContent();
			String videoInfo = getStringFromInputStream(encoding, inputStream);
			
			Log.d(TAG, "videoInfo : " + videoInfo);
			
			if (videoInfo != null && videoInfo.length() > 0) {
				List<NameValuePair> infoMap = new ArrayList<NameValuePair>();
				URLEncodedUtils.parse(infoMap, new Scanner(videoInfo), encoding);
				// The id is the fallback name; if several title pairs arrive, the last one wins.
				String filename = videoId;
				
				for (NameValuePair pair : infoMap) {
					String key = pair.getName();
					String val = pair.getValue();
				
					Log.d(TAG,key+"="+val);
					
					
					if (key.equals("token")) {
						// token is not used
					} else if (key.equals("title")) {
						filename = pair.getValue();
					} else if (key.equals("fmt_url_map")
							|| key.equals("url_encoded_fmt_stream_map")
							|| key.equals("adaptive_fmts")) {
						// Streams from every matching key are appended in the order the pairs
						// appear.
						List<DownloadInfo> urlList2 = extractVideoList(pair.getValue());
						Log.d(TAG, "URL list length is "+urlList2.size());
						urlList.addAll(urlList2);
					}
				}
				
				Random random = new Random();
				
				for(int i=0; i<urlList.size();++i)
				{
					DownloadInfo info = urlList.get(i);
					
					String destFilename = cleanFilename(filename);					
					
					// A title made only of characters that are not replaced stays non-empty; only
					// an empty title falls back to the bare id.
					if(destFilename.length() == 0)
					{
						destFilename = videoId;
					}
					else
					{
						destFilename += "_" + videoId;
					}				
					
					destFilename += "_" + info.getQuality();
					// With title "My clip", id "abc", quality "medium", index 2, random 7 and
					// extension "mp4", the name becomes "My clip_abc_medium_27.mp4".
					destFilename += ("_" + i + random.nextInt(20));					
					destFilename += "." + info.getExtension();
					
					info.setDestFileName(destFilename);
				}				
			}
		}
		// Closes the attempt's connections, with a response left unread among them.
		httpclient.getConnectionManager().shutdown();
		return urlList;
	}
	
	/**
	 * Reads the whole body into memory using the given charset; the finally block closes the
	 * stream even when decoding throws.
	 */
	private String getStringFromInputStream(String encoding, InputStream inputStream)
			throws UnsupportedEncodingException, IOException {
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(inputStream, encoding));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			inputStream.close();
		}
		return writer.toString();
	}

	public List<DownloadInfo> extractVideoList(String value) throws Exception
	{
		List<DownloadInfo> urls = new ArrayList<DownloadInfo>();
		Log.d(TAG, "[extractUrlList] value = "+value);
		
		// Splitting on "&url=" or ",url=" makes each segment begin with an address; the text
		// before the first url= is kept only if it also decodes to something starting with http.
		String[] arrays = value.split("[&,]url=");
		
		for(String segment : arrays)
		{
			// The one-argument decode uses the platform default charset; decoding turns the
			// segment's encoded separators into plain "&" and "=", which the type and quality
			// patterns need.
			String decoded = URLDecoder.decode(segment);
			Log.d(TAG, "[extractUrlList]decoded = "+decoded);
			
			if(!decoded.startsWith("http"))
			{
				Log.d(TAG, "[extractUrlList]url not starts with http");
				continue;
			}
			
			String url = formatDownloadUrl(decoded);
			Log.d(TAG, "[extractUrlList]formated url = "+url);
			
			if(url == null || url.equals(""))
			{
				Log.d(TAG, "[extractUrlList]url is null, return");
				continue;
			}
			
			String type = getType(decoded);
			String ext = Utils.getVideoTypeFromContentType(type);
			
			if(StringUtils.isEmpty(ext))
			{
				continue;
			}
			
			String quality = getQuality(decoded);
			
			// One network request per stream; a length of -1, reported when the server gives none,
			// drops the stream, and an exception aborts the whole list.
			int contentLength = getContentLength(url);
			
			if(contentLength < 0)
			{
				Log.d(TAG, "[extractUrlList]content length < 0");
				continue;
			}
			else
			{
				Log.d(TAG, "[extractUrlList]content length is " +contentLength);
			}
			
			DownloadInfo info = new DownloadInfo();			
			info.setSrcfileUrl(url);
			info.setType(type);
			info.setExtension(ext);
			info.setQuality(quality);
			info.setContentLength(contentLength);
			urls.add(info);
		}
		
		return urls;
	}
	
	public String formatDownloadUrl(String link) {
		int length = link.length();
		// charAt would throw on an empty string; extractVideoList passes only strings starting
		// with "http".
		if (',' == link.charAt(length - 1)) {
			link = link.substring(0, length - 1);
		}

		int idx = link.indexOf("&amp;ad_host");
		if (idx < 0) {
			idx = link.indexOf("&ad_host");
		}

		// A match at position 0 is ignored, so the address is never cut to nothing.
		if (idx > 0) {
			link = link.substring(0, idx);
		}

		String sig = getSignature(link);

		// Without a signature the result is "", which extractVideoList skips.
		if (!sig.equals("")) {

			String baseURL = "";
			String paramStr = "";

			// With no "?", base and parameters stay empty, and the result is just "&signature="
			// plus the value.
			int askMarkIdx = link.indexOf("?");
			if (askMarkIdx > -1) {
				baseURL = link.substring(0, askMarkIdx);
				paramStr = link.substring(askMarkIdx + 1);
			}

			String[] params = paramStr.split("&");
			StringBuilder sb = new StringBuilder();
			sb.append(baseURL).append("?");

			// 属性去重
			Set<String> paramSet = new HashSet<String>();

			for (String param : params) {
				// 去空白
				param = param.trim();
				int index = param.indexOf("=");
				if (index < 0 || index == param.length() - 1) {
					continue;
				}

				// Truncates at the first comma after position 0, e.g. "id=5,x" becomes "id=5".
				while (true) {
					int temp = param.indexOf(",");
					if (temp <= 0) {
						break;
					} else {
						param = param.substring(0, temp);
					}
				}

				String key = param.substring(0, index);
				String value = param.substring(index + 1);

				// indexOf == 0 is a prefix test, so "signature" keys fall under "sig"; for a
				// repeated key the first occurrence is kept.
				if (key.indexOf("fallback_host") == 0
						|| key.indexOf("type") == 0
						|| key.indexOf("codecs") == 0
						|| key.indexOf("quality") == 0
						|| key.indexOf("bitrate") == 0
						|| key.indexOf("sig") == 0 || value.indexOf("\"") > 0
						|| value.indexOf(",") > 0 || paramSet.contains(key)) {
					continue;
				}

				sb.append(param).append("&");
				paramSet.add(key);
			}

			// Removes the trailing "&", or the "?" itself when no parameter was kept.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			// The signature is appended once, always under the name "signature".
			sb.append("&signature=").append(sig);
			return sb.toString();
		}

		return "";
	}

	public int getContentLength(String url) throws Exception
	{
		URL u = new URL(url);
		URLConnection conn = u.openConnection();
		int length = conn.getContentLength();
		// Only the length is wanted: the connection goes without its body.
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
		}
		return length;
	}

	/**
	 * "watch?v=abc&t=5" gives "abc"; without "v=" the id is "", and the first "v=" counts even
	 * inside a longer name such as "dev=".
	 */
	public String getVideoId(String url) {
		String videoId = "";
		int index = url.indexOf("v=");
		if (index < 0) {
			videoId = "";
		} else {
			// the id ends at the first '&' after "v="
			int index2 = url.indexOf("&", index);
			if (index2 < 0) {
				videoId = url.substring(index + 2);
			} else {
				videoId = url.substring(index + 2, index2);
			}
		}

		return videoId;
	}

	public String getType(String url) {
		String type = "";

		Matcher matcher = TYPE_PATTERN.matcher(url);
		if (matcher.find()) {
			type = matcher.group(1);
		}

		return type;
	}

	public String getSignature(String url) {
		String sig = "";

		Matcher matcher = SIG_PATTERN.matcher(url);
		if (matcher.find()) {
			sig = matcher.group(2);
		}

		return sig;
	}

	public static String getQuality(String url) {
		String quality = "";
		Matcher matcher = QUALITY_PATTERN.matcher(url);
		if (matcher.find()) {
			quality = matcher.group(1);
		}
		return quality;
	}

	private String cleanFilename(String filename) {
		for (char c : ILLEGAL_FILENAME_CHARACTERS) {
			filename = filename.replace(c, '_');
		}
		return filename;
	}

	private static URI getUri(String path, List<NameValuePair> qparams) throws URISyntaxException {
		URI uri = URIUtils.createURI(SCHEME, HOST, -1, "/" + path,
				URLEncodedUtils.format(qparams, "UTF-8"), null);
		return uri;
	}

	@Override
	public List<DownloadInfo> parseHTML(String html) throws Exception {
		// Returns null rather than a list, so callers of parseHTML must handle null.
		return null;
	}
	
	@Override
	public void destroy() {
		
	}
}
