/*
 * Loads the offer-wall ad list through AdLoadTask and asks for as many ads as OfferWallPreferences
 * allows. The delivered ads are then copied into the static collection on AdListModel.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ListAd;
import com.startapp.android.publish.list3d.AdListModel;

public class OfferWallAdsTask extends AdLoadTask {

	public OfferWallAdsTask(Context context, ListAd ad, AdPreferences2 requestConfig, AdEventListener listener) {
		super(context, ad, requestConfig, listener, AdPreferences2.Placement.INAPP_OFFER_WALL);
	}

	@Override
	protected GetAdRequest2 createRequest() {

		GetAdRequest2 request = super.createRequest();  
		request.setAdsNumber(OfferWallPreferences.INSTANCE.getMaxAds(context));
		return request;
	}

	@Override
	protected void deliverAds(Ad ad) {
		List<AdDetails> adDetails = ((ListAd) ad).getAds();

		// Emptied before it is refilled so ads from an earlier load don't remain; a null ad list
		// leaves it empty.
		AdListModel.a.clear();
		if (adDetails!=null){
			for (AdDetails oAdDetail : adDetails) {
				AdListModel.a.add(oAdDetail);
			}	
		}
	}
	
}
