package com.startapp.android.publish;

import android.content.Context;

import unnamed.AdPreferences2;

/**
 * The base of the loadable ads: its context, the state its load left it in and the error of a
 * failed load.
 */
public abstract class a {

	public enum a_2 {
		UN_INITIALIZED, READY
	}

	protected final Context context;
	protected final String adName = getClass().getSimpleName();
	private a_2 state = a_2.UN_INITIALIZED;
	private String error = null;

	public a(Context context) {
		this.context = context;
	}

	public void a(a_2 state) {
		this.state = state;
	}

	public void a(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public boolean isReady() {
		return state == a_2.READY;
	}

	/**
	 * Starts the load in the background; the listener hears its end.
	 */
	public void load(AdPreferences2 adPreferences, AdEventListener adListener) {
		loadAd(adPreferences, adListener);
	}

	protected abstract void loadAd(AdPreferences2 adPreferences, AdEventListener adListener);
}
