package unnamed;

import android.content.Context;

import java.util.List;

public class OfferWallAdsTask extends AdLoadTask {

	public OfferWallAdsTask(Context context, com.startapp.android.publish.g ad, AdPreferences2 requestConfig, com.startapp.android.publish.c listener) {
		super(context, ad, requestConfig, listener, AdPreferences2.Placement.INAPP_OFFER_WALL);
	}

	@Override
	protected GetAdRequest2 createRequest() {

		GetAdRequest2 request = super.createRequest();  
		request.setAdsNumber(OfferWallPreferences.INSTANCE.getMaxAds(context));
		return request;
	}

	@Override
	protected void deliverAds(com.startapp.android.publish.a ad) {
		List<AdDetails2> adDetails = ((com.startapp.android.publish.g) ad).a_5();

		com.startapp.android.publish.list3d.h.a.a();
		if (adDetails!=null){
			for (AdDetails2 oAdDetail : adDetails) {
				com.startapp.android.publish.list3d.h.a.a(oAdDetail);
			}	
		}
	}
	
}
