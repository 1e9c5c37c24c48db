package com.dorneria.videogetter.core;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class XnxxDownloader implements Downloader {

    @Override
    public List<DownloadInfo> parseURL(String strURL) throws Exception {
        String html = Utils.getHTML(new URL(strURL), "GBK");
        return parseHTML(html);
    }

    @Override
    public List<DownloadInfo> parseHTML(String html) throws Exception {
        BufferedReader br = new BufferedReader(new StringReader(html));
        // タイトルを取得
        String title = null;
        // 動画の情報を取得
        String videoInfoRow = null;
        String line = null;
        // The scan stops at the first player-embed line. A title that appears after it is never
        // read, and title then stays null.
        while ((line = br.readLine()) != null) {
            if (line.indexOf("<title>") > -1) {
                title = getTitle(line);
            } else if (line.indexOf("flash-player-embed") > -1) {
                videoInfoRow = line;
                break;
            }
        }
        br.close();
        // A page without the embed marker holds no resource.
        if (videoInfoRow == null) {
            throw new DownloadException("No resource found.");
        }
        String orgURL = getOriginalURL(videoInfoRow);
        String url = formatURL(orgURL);
        String ext = getExtension(url);

        List<DownloadInfo> taskList = new ArrayList<DownloadInfo>();
        DownloadInfo task = new DownloadInfo();
        task.setOrgfileUrl(orgURL);
        task.setSrcfileUrl(url);
        task.setDestFileName(toFileName(title + "." + ext));
        taskList.add(task);
        return taskList;
    }

    private String toFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        // Slashes become underscores so the title cannot add directories. A name that is exactly
        // "." or ".." becomes "_" or "__".
        return ".".equals(fileName) || "..".equals(fileName) ? fileName.replace('.', '_') : fileName;
    }

    private String getTitle(String titleLine) {
        String prefix = "<title>";
        int prefixLen = prefix.length();
        // The title and both of its tags must be on one line. Otherwise endIdx is -1 and substring
        // throws.
        int startIdx = (titleLine.indexOf(prefix)) + prefixLen;
        int endIdx = titleLine.indexOf("</title>", startIdx);
        return titleLine.substring(startIdx, endIdx);
    }

    private String getOriginalURL(String videoInfoRow) {
        String prefix = "flv_url=";
        String suffix = "&amp;";
        int start = videoInfoRow.indexOf(prefix) + prefix.length();
        int end = videoInfoRow.indexOf(suffix, start);
        // The value runs from "flv_url=" to the next "&amp;", or for the last parameter to the
        // attribute's closing quote. The result is null when neither follows.
        if (end < 0) {
            end = videoInfoRow.indexOf("\"", start);
        }
        return end > 0 && end > start ? videoInfoRow.substring(start, end) : null;
    }

    /**
     * Unescape and UrlDecoder original URL.
     *
     * @param originalURL
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    public String formatURL(String originalURL) throws UnsupportedEncodingException {
        // Java escapes are undone first, then the value is URL-decoded twice. For example, "%252F"
        // becomes "%2F" and then "/".
        return URLDecoder.decode(URLDecoder.decode(StringEscapeUtils.unescapeJava(originalURL), "UTF-8"), "UTF-8");
    }

    private String getExtension(String url) {
        // Example: "a/v.flv?e=1.5" has "?" at 7 and its last dot before it at 3, which gives "flv".
        int askMarkIdx = url.indexOf("?");
        int lastDotIdx = url.lastIndexOf(".", askMarkIdx > -1 ? askMarkIdx : url.length());
        // without a query string the extension runs to the end
        int endIdx = askMarkIdx > lastDotIdx ? askMarkIdx : url.length();
        return url.substring(lastDotIdx + 1, endIdx);
    }

    @Override
    public void destroy() {

    }
}
