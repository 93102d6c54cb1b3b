/*
 * Sidebar ad loading reuses the homepage task's fetch with the DEVICE_SIDEBAR placement and hands
 * the fetched ad details to the SidebarAd it was built with.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Fetches the sidebar's ads (getads for DEVICE_SIDEBAR) into the ad, then tells the listener.
 */
public class SearchBoxAdTask extends HomepageAdTask {

	public SearchBoxAdTask(Context context, SidebarAd ad, AdPreferences adPreferences, AdListener listener) {
		super(context, ad, adPreferences, listener, AdPreferences.Placement.DEVICE_SIDEBAR);
	}

	/**
	 * The cast rests on the constructor taking a SidebarAd and passing it to the superclass as the
	 * task's ad.
	 */
	@Override
	protected void setAdDetails(List<AdDetails> adDetails) {
		((SidebarAd) ad).setAdDetails(adDetails);
	}
}
