/*
 * Holds one resource as plain fields with getters and setters; no setter checks or derives a
 * value. Parsers fill in the source URL, file name, extension, quality and length, as
 * PublicCallsTest checks through the getters. The download path then updates progress and the
 * running flag.
 */
package com.dorneria.videogetter.core;

/**
 * One downloadable resource. A new one counts as not yet downloaded: progress starts at -1 and a
 * content length of 0 or less means unknown.
 */
public class DownloadInfo {
	/**
	 * Has a setter but no getter here.
	 */
	private String orgfileUrl;
	/**
	 * The address the bytes are fetched from; the tests pair it with destFileName to check a
	 * parser's output.
	 */
	private String srcfileUrl;
	private String destFileName;
	private String destFilePath;
	private String type;
	private String extension;
	/**
	 * A label such as hd720, taken from a site's stream list.
	 */
	private String quality;
	private long contentLength;
	private long progress = -1;
	/**
	 * Marked volatile so that a write from one thread is seen by reads on others without a lock.
	 */
	private volatile boolean running;

	public void setOrgfileUrl(String orgfileUrl) {
		this.orgfileUrl = orgfileUrl;
	}

	public String getSrcfileUrl() {
		return srcfileUrl;
	}

	public void setSrcfileUrl(String srcfileUrl) {
		this.srcfileUrl = srcfileUrl;
	}

	public String getDestFileName() {
		return destFileName;
	}

	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}

	public void setDestFilePath(String destFilePath) {
		this.destFilePath = destFilePath;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
