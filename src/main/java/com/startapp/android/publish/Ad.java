/*
 * Base of an ad that loads asynchronously: load hands off to the subclass's loadAd, whose task
 * later sets the state and, on failure, the error read through getError; isReady gates showing.
 */
package com.startapp.android.publish;

import android.content.Context;

import unnamed.AdPreferences2;

/**
 * The base of the loadable ads: its context, the state its load left it in and the error of a
 * failed load.
 */
public abstract class Ad {

	public enum AdState {
		UN_INITIALIZED, READY
	}

	protected final Context context;
	/**
	 * getClass runs on the constructed object, so this holds the subclass's simple name, for
	 * example "HtmlAd".
	 */
	protected final String adName = getClass().getSimpleName();
	/**
	 * Only READY counts as ready; a failed load sets UN_INITIALIZED again rather than a separate
	 * failure state.
	 */
	private AdState state = AdState.UN_INITIALIZED;
	private String error = null;

	public Ad(Context context) {
		this.context = context;
	}

	public void setState(AdState state) {
		this.state = state;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public boolean isReady() {
		return state == AdState.READY;
	}

	/**
	 * Starts the load in the background; the listener hears its end.
	 */
	public void load(AdPreferences2 adPreferences, AdEventListener adListener) {
		loadAd(adPreferences, adListener);
	}

	protected abstract void loadAd(AdPreferences2 adPreferences, AdEventListener adListener);
}
