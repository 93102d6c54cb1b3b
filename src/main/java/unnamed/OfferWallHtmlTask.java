/*
 * Loads the offer wall as HTML through BaseInAppTask and requests up to the ad limit in
 * OfferWallPreferences. It keeps the markup on the ad object instead of in a file, so saveHtml
 * always reports success. It reports straight to the listener: onAdReceived on success, onAdFailed
 * otherwise.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.BaseHtmlAd;

public class OfferWallHtmlTask extends BaseInAppTask {
	
	public OfferWallHtmlTask(Context context, OfferWallAd ad, AdPreferences2 requestConfig, AdEventListener listener) {
		super(context, ad, requestConfig, listener, AdPreferences2.Placement.INAPP_OFFER_WALL);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}

	@Override
	protected GetAdRequest2 createRequest() {
		GetAdRequest2 request = super.createRequest();
		request.setAdsNumber(OfferWallPreferences.INSTANCE.getMaxAds(context));
		return request;
	}
	
	@Override
	protected boolean saveHtml(String html){
		BaseHtmlAd htmlAd = (BaseHtmlAd) ad;
		htmlAd.setHtml(html);
		return true;
	}

	@Override
	protected void onLoadFinished(Boolean result) {
		super.onLoadFinished(result);
		
		AppLog.log(Log.INFO, "Html onPostExecute, result=[" + result + "]");

		// With a null listener the outcome is only logged.
		if (listener != null) {
			if (result) {
				listener.onAdReceived(ad);
			} else {
				listener.onAdFailed(ad);
			}
		}
		
	}
	
	

}
