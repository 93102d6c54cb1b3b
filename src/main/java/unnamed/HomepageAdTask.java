/*
 * The background half builds a GetAdRequest from the context, the preferences and this task's
 * placement, and GETs it as a GetAdResponse. The main-thread half stores the ad details on the ad
 * and tells the listener which way the load went. The response field carries the result from one
 * half to the other.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

/**
 * Fetches the device page's ads (getads for DEVICE_PAGE) into the ad, then tells the listener.
 */
public class HomepageAdTask extends AsyncTask<Void, Void, Boolean> {

	protected final Context context;
	protected final BaseAd ad;
	private final AdPreferences adPreferences;
	private final AdListener listener;
	private final AdPreferences.Placement placement;
	private GetAdResponse response = null;

	public HomepageAdTask(Context context, DevicePageAd ad, AdPreferences adPreferences, AdListener listener) {
		this(context, ad, adPreferences, listener, AdPreferences.Placement.DEVICE_PAGE);
	}

	/**
	 * Subclasses pass their own placement here, and must override setAdDetails when their ad is
	 * not a DevicePageAd.
	 */
	protected HomepageAdTask(Context context, BaseAd ad, AdPreferences adPreferences, AdListener listener, AdPreferences.Placement placement) {
		this.context = context;
		this.ad = ad;
		this.adPreferences = adPreferences;
		this.listener = listener;
		this.placement = placement;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		GetAdRequest request = new GetAdRequest();
		request.initFromContext(context);
		request.applyPreferences(adPreferences, placement);
		try {
			response = HttpHelper.getRequest(context, "http://api.adserver.example/1.3/getads", request, null, GetAdResponse.class);
		} catch (Exception e) {
			AppLog.logException(Log.ERROR, "Unable to handle GetAdsService command!!!!", e);
			// Any exception, a failed HTTP call included, becomes a plain failure with only a log
			// entry.
			return false;
		}
		// Success needs all three: a response, marked valid, with a details list; an empty list
		// still counts.
		return response != null && response.getValidResponse() && response.getAdsDetails() != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// Details are stored before the listener is told, so onAdReceived finds them on the
			// ad.
			setAdDetails(response.getAdsDetails());
		}
		if (listener != null) {
			if (result) {
				listener.onAdReceived(ad);
			} else {
				listener.onAdFailed(ad);
			}
		}
	}

	/**
	 * The cast throws ClassCastException for any other BaseAd.
	 */
	protected void setAdDetails(List<AdDetails> adDetails) {
		((DevicePageAd) ad).setAdDetails(adDetails);
	}
}
