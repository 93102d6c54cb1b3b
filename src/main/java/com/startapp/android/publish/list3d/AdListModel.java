package com.startapp.android.publish.list3d;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdDetails2;

/**
 * The model of the 3D ad list: the ads it shows, in order.
 */
public enum AdListModel {
	a;

	private final List<AdDetails2> ads = new ArrayList<AdDetails2>();

	public synchronized void clear() {
		ads.clear();
	}

	public synchronized void add(AdDetails2 ad) {
		ads.add(ad);
	}

	public synchronized List<AdDetails2> getAds() {
		return new ArrayList<AdDetails2>(ads);
	}
}
