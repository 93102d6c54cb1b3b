package unnamed;

import android.content.Context;
import android.util.Log;

public class OfferWallHtmlTask extends BaseInAppTask {
	
	public OfferWallHtmlTask(Context context, OfferWallAd ad, AdPreferences2 requestConfig, com.startapp.android.publish.c listener) {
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
	protected boolean saveHtml(String url){
		com.startapp.android.publish.d gmAd = (com.startapp.android.publish.d) ad;
		gmAd.b(url);
		return true;
	}

	@Override
	protected void onLoadFinished(Boolean result) {
		super.onLoadFinished(result);
		
		AppLog.log(Log.INFO, "Html onPostExecute, result=[" + result + "]");

		if (listener != null) {
			if (result) {
				listener.a(ad);
			} else {
				listener.b(ad);
			}
		}
		
	}
	
	

}
