/*
 * Passes a page's close request on to a Runnable given by its owner.
 */
package com.startapp.android.publish;

import android.webkit.JavascriptInterface;

/**
 * The page's "startappwall" object: its close() closes the wall.
 */
public class JsBridge {

	private final Runnable closeCallback;

	public JsBridge(Runnable closeCallback) {
		this.closeCallback = closeCallback;
	}

	@JavascriptInterface
	public void close() {
		// WebView calls JavascriptInterface methods on its own background thread, so the callback
		// runs there, not on the UI thread.
		closeCallback.run();
	}
}
