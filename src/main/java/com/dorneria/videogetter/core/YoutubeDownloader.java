/*
 * Turns a video page into download tasks, one per usable stream. parseURL rewrites a mobile URL to
 * its desktop form and fetches the page; parseHTML parses it with Jsoup and hands the page title
 * and each inline script starting with "(function()" to parseFunctionScript. That method finds the
 * flashvars value, unescapes and double URL-decodes it, and splitURL cuts it at each "url=", keeps
 * mp4, flv and 3gp streams, and cleans each link with formatDownloadUrl. Each task names its file
 * from the title, quality and extension under MainActivity.STORAGE_DIRECTORY.
 */
package com.dorneria.videogetter.core;

import com.dorneria.videogetter.ui.MainActivity;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Get download URL from youtube src.
 *
 */
public class YoutubeDownloader implements Downloader {
    /**
     * Log tag passed to SdLog.
     */
    private static final String TAG = "YoutubeDownloader";
    /**
     * Sentinel meaning no delimiter was found; it is larger than any index these methods expect.
     */
    private static final int NOT_EXIST = 99999;
    /**
     * Storage path
     */
    public static String saveDir = "";

    @Override
    public List<DownloadInfo> parseURL(String strUrl) throws Exception {
        //smartphone to desktop
        String desktop_uri = strUrl;
        if (strUrl != null && strUrl.startsWith("http://m.")) {
            int index = strUrl.indexOf("desktop_uri=");
            if (index > 0) {
                int start = index + "desktop_uri=".length();
                desktop_uri = strUrl.substring(start);
                desktop_uri = URLDecoder.decode("http://www.youtube.com/" + desktop_uri, "utf-8");
            } else if (strUrl.indexOf("/#/") > 0) {
                desktop_uri = strUrl.replace("/#/", "/").replace("http://m.", "http://www.");
            } else {
                desktop_uri = strUrl.replace("http://m.", "http://www.");
            }
        }
        SdLog.i(TAG, "URL = " + desktop_uri);
        URL url = new URL(desktop_uri);
        String html = Utils.getHTML(url);
        return parseHTML(html);
    }

    @Override
    public List<DownloadInfo> parseHTML(String html) throws Exception {
        List<DownloadInfo> taskList = new ArrayList<DownloadInfo>();
        Document document = Jsoup.parse(html);
        parseDocument(document, taskList);
        return taskList;
    }

    private void parseDocument(Document document, List<DownloadInfo> taskList) throws Exception {
        Elements elems = document.select("script");
        // Slashes in the title are replaced because the title becomes part of a file name.
        String title = document.select("title").text();
        if (title.indexOf("/") > -1) {
            title = title.replaceAll("/", "_");
        }

        for (Element elem : elems) {
            String src = elem.html();
            // Every matching script is parsed into the same list; a page with none gives an empty
            // list, but a matching script without flashvars throws and discards what earlier
            // scripts added.
            if (src.startsWith("(function()")) {
                parseFunctionScript(taskList, src, title);
            }
        }
    }

    private void parseFunctionScript(List<DownloadInfo> taskList, String src, String title) throws Exception {
        // Splitting on spaces means the flashvars value must hold no spaces to be read whole.
        String[] strs = src.split(" ");
        for (String str : strs) {
            if (str.startsWith("flashvars")) {
                // Removes the escaped opening "flashvars=\"" and the escaped quotes, undoes Java
                // escapes, then URL-decodes twice because the value is encoded twice; only the
                // first flashvars token is used.
                str = URLDecoder.decode(URLDecoder.decode(StringEscapeUtils.unescapeJava(str.replace("flashvars=\\\"", "").replace("\\\"", "")), "UTF-8"), "UTF-8");
                splitURL(taskList, str, title);
                return;
            }
        }
        throw new DownloadException("No resource found.");
    }

    private void splitURL(List<DownloadInfo> taskList, String string, String title) throws Exception {
        String[] strs = string.split("url=");
        int i = 0;
        for (String orgStr : strs) {
            String str = orgStr;
            i++;
            if (str.startsWith("http://r")) {
                String type = getType(str);
                String quality = getQuality(str);
                String saveFileName = title + "_" + quality;
                // A piece without "type=" makes no task.
                if (type != null) {
                    if ("video/mp4".equals(type)) {
                        saveFileName = saveFileName + ".mp4";
                    } else if ("video/x-flv".equals(type)) {
                        saveFileName = saveFileName + ".flv";
                    } else if ("video/3gpp".equals(type)) {
                        saveFileName = saveFileName + ".3gp";
                    } else {
                        // webm and other types are skipped
                        continue;
                    }
                    String downloadUrl = formatDownloadUrl(str);
                    // Download path
                    String saveFilePath = MainActivity.STORAGE_DIRECTORY + "/" + saveFileName;

                    DownloadInfo task = new DownloadInfo();
                    task.setOrgfileUrl(orgStr);
                    task.setSrcfileUrl(downloadUrl);
                    task.setDestFilePath(saveFilePath);
                    task.setDestFileName(saveFileName);
                    taskList.add(task);
                }
            }
        }
    }

    public String formatDownloadUrl(String str) {
        int length = str.length();
        if (',' == str.charAt(length - 1)) {
            str = str.substring(0, length - 1);
        }

        // Renames the short signature parameter to the name kept by the filter below.
        str = str.replaceAll("sig=", "signature=");
        // Everything from the ad_host parameter on is cut, in either escaped or plain form.
        int idx = str.indexOf("&amp;ad_host");
        if (idx < 0) {
            idx = str.indexOf("&ad_host");
        }
        if (idx > 0) {
            str = str.substring(0, idx);
        }
        // url & params
        String baseURL = "";
        String paramStr = "";
        int askMarkIdx = str.indexOf("?");
        if (askMarkIdx > -1) {
            baseURL = str.substring(0, askMarkIdx);
            paramStr = str.substring(askMarkIdx + 1);
        }
        // With no "?" both parts stay empty, so the result holds no base URL.
        String[] params = paramStr.split("&");

        StringBuilder sb = new StringBuilder();
        sb.append(baseURL);
        sb.append("?");
        Set<String> paramSet = new HashSet<String>();

        for (String param : params) {
            param = param.trim();
            int commaIdx = param.indexOf(",");
            int semicolonIdx = param.indexOf(";");

            // A comma with no semicolon means the value runs into the next stream's fields: in
            // "signature=AB,itag=22" the signature part is kept, and a part starting with itag
            // drops the whole parameter.
            if (commaIdx > -1 && semicolonIdx < 0) {
                String part1 = param.substring(0, commaIdx);
                String part2 = param.substring(commaIdx + 1);
                if (part1.indexOf("signature") == 0) {
                    param = part1;
                } else if (part2.indexOf("signature") == 0) {
                    param = part2;
                } else if (part1.indexOf("itag") == 0) {
                    // ignored.
                    continue;
                }
            }
            // ignore values like "fallback_host=" or quality like "codecs="
            if ((param.indexOf("fallback_host=") == 0)
                    || (param.indexOf("type=") == 0
                        || (param.indexOf("codecs=") == 0)
                        || (param.indexOf("quality=") == 0))
                    || (paramSet.contains(param))) {
                // skip params like fallback_host=xxxx
                // etc.
                continue;
            }
            sb.append(param);
            sb.append("&");
            paramSet.add(param);
        }
        // The builder always holds at least "?", so this removes the trailing "&", or the "?"
        // itself when no parameter was kept.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private String getBaseURL(String fullUrl) {
        int askMarkIdx = fullUrl.indexOf("?");
        return askMarkIdx > -1 ? fullUrl.substring(0, askMarkIdx) : fullUrl;
    }

    /**
     * Returns the text after "type=" up to the nearest ";", "&" or ",", or to the end when none
     * follows: "type=video/mp4;+codecs=x" gives "video/mp4".
     */
    private String getType(String url) {
        int pos = url.indexOf("type=");
        if (pos < 0) {
            return null;
        }
        int endPos = NOT_EXIST;
        int semicolonPos = url.indexOf(";", pos);
        if (semicolonPos > 0) {
            endPos = semicolonPos;
        }
        int andPos = url.indexOf("&", pos);
        if (andPos > 0 && andPos < endPos) {
            endPos = andPos;
        }
        int commaPos = url.indexOf(",", pos);
        if (commaPos > 0 && commaPos < endPos) {
            endPos = commaPos;
        }
        return endPos > 0 && (endPos != NOT_EXIST) ? url.substring(pos + "type=".length(), endPos) :
            url.substring(pos + "type=".length());
    }

    /**
     * Same cut as getType, for the value after "quality=": "quality=hd720&itag=22" gives "hd720".
     */
    private String getQuality(String url) {
        int pos = url.indexOf("quality=");
        if (pos < 0) {
            return null;
        }
        int endPos = NOT_EXIST;
        int semicolonPos = url.indexOf(";", pos);
        if (semicolonPos > 0) {
            endPos = semicolonPos;
        }
        int andPos = url.indexOf("&", pos);
        if (andPos > 0 && andPos < endPos) {
            endPos = andPos;
        }
        int commaPos = url.indexOf(",", pos);
        if (commaPos > 0 && commaPos < endPos) {
            endPos = commaPos;
        }
        return endPos > 0 && (endPos != NOT_EXIST) ? url.substring(pos + "quality=".length(), endPos) :
                url.substring(pos + "quality=".length());
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    @Override
    public void destroy() {
        // Noop;
    }
}
