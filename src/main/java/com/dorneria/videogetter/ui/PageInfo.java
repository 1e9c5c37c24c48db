/*
 * Pairs a page title with its URL in two public, mutable fields, and serializes with a fixed
 * version id.
 */
package com.dorneria.videogetter.ui;

import java.io.Serializable;

/**
 * A favorite page, kept in favorites.txt.
 */
public class PageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String url;

	public PageInfo(String title, String url) {
		this.title = title;
		this.url = url;
	}
}
