/*
 * Keeps an ad's HTML, which stays null until the first setHtml.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * An ad made of one HTML page.
 */
public abstract class BaseHtmlAd extends Ad {

	private String html = null;

	public BaseHtmlAd(Context context) {
		super(context);
	}

	/**
	 * Keeps the served page and reads what it carries.
	 */
	public void setHtml(String html) {
		// Routing through parseHtml lets a subclass that overrides it see every page it is given.
		parseHtml(html);
	}

	public void parseHtml(String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}
}
