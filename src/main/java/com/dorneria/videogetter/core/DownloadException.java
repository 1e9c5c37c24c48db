package com.dorneria.videogetter.core;

/**
 * A page held no resource that a parser could download.
 */
public class DownloadException extends Exception {
	public DownloadException(String message) {
		super(message);
	}
}
