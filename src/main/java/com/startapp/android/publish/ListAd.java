/*
 * Holds a list ad's ads, filled by OfferWallAdsTask, and a TrackingData list.
 */
package com.startapp.android.publish;

import android.content.Context;

import java.util.List;

import unnamed.AdDetails;
import unnamed.AdPreferences2;
import unnamed.OfferWallAdsTask;

/**
 * The list ad: its ads and the tracking data of each.
 */
public class ListAd extends Ad {

	/**
	 * Both lists are null until set; getAds returns the stored list itself, not a copy.
	 */
	private List<AdDetails> ads = null;
	/**
	 * Public and assigned directly by whatever fills it, unlike ads.
	 */
	public List<TrackingData> trackingData = null;

	public ListAd(Context context) {
		super(context);
	}

	@Override
	protected void loadAd(AdPreferences2 adPreferences, AdEventListener adListener) {
		new OfferWallAdsTask(context, this, adPreferences, adListener).execute();
	}

	public void setAds(List<AdDetails> ads) {
		this.ads = ads;
	}

	public List<AdDetails> getAds() {
		return ads;
	}
}
