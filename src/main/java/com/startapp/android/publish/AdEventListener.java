/*
 * BaseAdTask calls onAdFailed with the ad when its load fails.
 */
package com.startapp.android.publish;

/**
 * The name publishers implement to hear of an ad's load: it has loaded, or it failed to load.
 */
public interface AdEventListener {
	void onAdReceived(Ad ad);

	void onAdFailed(Ad ad);
}
