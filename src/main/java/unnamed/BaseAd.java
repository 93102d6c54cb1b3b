/*
 * Holds the context for a search ad. loadAds here fetches nothing, so a true result means only
 * that a network was found.
 */
package unnamed;

import android.content.Context;

/**
 * An ad of the search sdk: show() fetches its ads, which the subclass keeps.
 */
public abstract class BaseAd {

	protected final Context context;

	public BaseAd(Context context) {
		this.context = context;
	}

	/**
	 * Refuses the load without a network, telling the listener.
	 */
	public boolean loadAds(AdPreferences adPreferences, AdListener adListener) {
		if (!RequestUtils.isNetworkAvailable(context)) {
			if (adListener != null) {
				// The listener is called on the caller's thread before loadAds returns false.
				adListener.onAdFailed(this);
			}
			return false;
		}
		return true;
	}

	/**
	 * Fetches the ads with default preferences and no listener.
	 */
	public boolean show() {
		return loadAds(new AdPreferences(), null);
	}
}
