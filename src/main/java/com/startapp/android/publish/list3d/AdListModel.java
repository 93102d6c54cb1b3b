/*
 * An enum with the single constant a serves as a process-wide singleton list.
 */
package com.startapp.android.publish.list3d;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdDetails;

/**
 * The model of the 3D ad list: the ads it shows, in order.
 */
public enum AdListModel {
	a;

	private final List<AdDetails> ads = new ArrayList<AdDetails>();

	/**
	 * Every method locks the same instance, so adds and clears from different threads never
	 * interleave.
	 */
	public synchronized void clear() {
		ads.clear();
	}

	public synchronized void add(AdDetails ad) {
		ads.add(ad);
	}

	public synchronized List<AdDetails> getAds() {
		// Returns a copy, so callers can iterate it while other threads change the model.
		return new ArrayList<AdDetails>(ads);
	}
}
