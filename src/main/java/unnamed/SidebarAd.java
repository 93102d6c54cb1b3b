package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Class representing an Box (Sidebar) Ad.
 * 
 */
public class SidebarAd extends BaseAd {
	private List<AdDetails> adDetails = null;

	public SidebarAd(Context context) {
		super(context);
	}

	// fetch the ads
	@Override
	public boolean loadAds(AdPreferences adPreferences, AdListener adListener) {
		// Nothing is fetched when the base class rejects the load, and its false is passed back to
		// the caller.
		if (!super.loadAds(adPreferences, adListener)) {
			return false;
		}

		fetchAds(adPreferences, adListener);
		return true;
	}

	protected void fetchAds(AdPreferences adPreferences, AdListener adListener) {
		// The task runs asynchronously, so loadAds returns true as soon as it starts, before any
		// ads arrive.
		new SearchBoxAdTask(context, this, adPreferences, adListener).execute();
	}

	// setter for the adDetails
	public void setAdDetails(List<AdDetails> adDetails) {
		this.adDetails = adDetails;
	}

	// getter for the AdDetails
	public List<AdDetails> getAdDetails() {
		return adDetails;
	}

}
