/*
 * Loads a list of ads from the ad server, hides ads for apps already installed, and records
 * tracking data for each ad. fetchData builds the request from createRequest, excludes the host
 * app's own package, and returns the parsed response or null. handleResponse checks that response,
 * runs filterAds and then markPresence, and stores the filtered ads and the tracking list on the
 * ListAd. onLoadFinished passes a successful result to the subclass's deliverAds before notifying
 * the listener.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.ListAd;
import com.startapp.android.publish.TrackingData;

public abstract class AdLoadTask extends BaseAdTask{

	/**
	 * Stamped into every TrackingData; a nonzero value marks installed-app ads as shown even when
	 * they aren't used to top up the list.
	 */
	private int adAttempt = 0;


	/**
	 * Sent as the exclusion set; if it is still empty at fetch time it gets the host app's
	 * package, so the server won't return ads for the app itself.
	 */
	private Set<String> packageNames = new HashSet<String>();
	/**
	 * Grows with every filterAds call and is the same list handed to the ListAd, so markPresence
	 * and the ad see the same entries.
	 */
	private List<TrackingData> trackingData = new ArrayList<TrackingData>();

	private ArrayList<String> detectedPackagesNames =  new ArrayList<String>();

	public AdLoadTask(Context context, Ad ad, AdPreferences2 requestConfig, AdEventListener listener, AdPreferences2.Placement adType){
		super(context, ad, requestConfig, listener, adType);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}
	
	@Override
	protected Object fetchData() {

		GetAdRequest2 request = createRequest();

		if (packageNames.size() == 0) {
			packageNames.add(DeviceInfo.getPackageName(context));
		}
		request.setPackageExclude(packageNames);

		GetAdResponse2 getAdResponse = null;

		// Any failure, including a parse failure, leaves the response null and keeps the exception
		// message in errorMessage.
		try {
			getAdResponse = HttpHelper.getRequest(context, "http://api.adserver.example/1.3/getads", request, null, GetAdResponse2.class);
		} catch (Exception e) {
			AppLog.logException(Log.ERROR, "Unable to handle GetAdsSetService command!!!!", e);
			errorMessage = e.getMessage();
		}

		return getAdResponse;
	}

	@Override
	protected boolean handleResponse(Object response) {
		boolean result = false;
		GetAdResponse2 getAdResponse = (GetAdResponse2) response;
		AppLog.log(Log.DEBUG, "getAdResponse= " + getAdResponse);
		// A null response from a failed fetch is reported as "Empty Response", which replaces the
		// fetch's exception message.
		if (response == null) {
			result = false;
			errorMessage = "Empty Response";
			AppLog.log(Log.ERROR, "Error Empty Response");
		} else if (getAdResponse.getValidResponse() == false) {
			errorMessage = getAdResponse.getErrorMessage();
			AppLog.log(Log.ERROR, "Error msg = ["+errorMessage+"]");
			result = false;
		} else {

			ListAd oAdResult = (ListAd) ad;

			// A valid response may list no ads at all, which is filtered as an empty list.
			List<AdDetails> filteredAds = filterAds(getAdResponse.getAdsDetails() != null ? getAdResponse.getAdsDetails() : new ArrayList<AdDetails>());

			// Runs after filterAds so the entries just recorded for installed apps get their URL
			// suffix.
			this.markPresence();

			oAdResult.setAds(filteredAds);
			oAdResult.trackingData = this.trackingData;

			// Success depends on the server's list, not the filtered one: a valid response with
			// zero ads gives false and "Empty Response", even though the ad still receives an
			// empty list.
			if (getAdResponse.getAdsDetails()!= null && getAdResponse.getAdsDetails().size()>0){
				result = true;
			}

			if(result==false){
				errorMessage = "Empty Response";
			}
		}

		return result;
	}

	/**
	 * Keeps ads for apps that aren't installed, in server order, and uses installed ones only to
	 * fill the list up to five. Example: 7 ads with 3 installed gives 4 kept plus the first
	 * installed one, 5 in total; that one's tracking entry is marked shown, and all 3 installed
	 * entries are recorded. With 5 or more not-installed ads, the installed ads and their tracking
	 * entries are dropped.
	 */
	protected List<AdDetails> filterAds(List<AdDetails> oOriginalAdList) {

		List<AdDetails> filterdList = new ArrayList<AdDetails>();
		List<AdDetails> unrelevantAdsToAppend = new ArrayList<AdDetails>();
		List<TrackingData> relevantTrackingData = new ArrayList<TrackingData>();

		AppLog.log(Log.DEBUG, "in isAppPresent, ads= "+oOriginalAdList+"adAttempt= " + adAttempt);

		for (AdDetails oAdDetail : oOriginalAdList) {

			TrackingData oAdData = new TrackingData(oAdDetail.getTrackingUrl(),oAdDetail.getPackageName(),adAttempt);

			AppLog.log(Log.DEBUG, "Ad 3D Task trackingData = " + oAdData.toString());

			if (isPackageInstalled(context, oAdDetail.getPackageName())) {
				
				oAdData.setPresence(true);
				oAdData.setShown(adAttempt != 0);

				unrelevantAdsToAppend.add(oAdDetail);
				relevantTrackingData.add(oAdData);

				detectedPackagesNames.add(oAdDetail.getPackageName());

			} else {
				filterdList.add(oAdDetail);
				this.trackingData.add(oAdData);
			}
		}
		
		// fill up to 5 ads with the ads of installed packages
		if(filterdList.size()<5){
			// numberOfItems never exceeds the installed count, so subList stays in range.
			int numberOfItems = Math.min(5-filterdList.size(), unrelevantAdsToAppend.size());
			filterdList.addAll(unrelevantAdsToAppend.subList(0, numberOfItems));
	
			for(int i=0;i<numberOfItems;i++){
				//mark what was show
				relevantTrackingData.get(i).setShown(true);
			}	
			this.trackingData.addAll(relevantTrackingData);
		}

		return filterdList;
	}

	private void markPresence(){
	
		// Appends "&isShown=<flag>&appPresence=true" to the URL of every entry that is flagged
		// present and has a URL; entries for apps that aren't installed stay unchanged.
		for(int i=0;i<this.trackingData.size();i++){
			if(this.trackingData.get(i).getUrl()!= null && this.trackingData.get(i).hasPresence() == true ){
				String url = this.trackingData.get(i).getUrl();
				url = url+"&isShown="+this.trackingData.get(i).isShown()+"&appPresence="+"true";
				this.trackingData.get(i).setUrl(url);
			}
		}
	}

	@Override
	protected void onLoadFinished(Boolean result) {

		super.onLoadFinished(result);
		if (result) {
			// deliverAds runs before the listener so the subclass's state is ready when
			// onAdReceived fires; on failure neither is called here.
			deliverAds((ListAd) ad);
			if (listener != null) {
				listener.onAdReceived(ad);
			}
		}
	}
	
	protected abstract void deliverAds(Ad ad);
	
}
