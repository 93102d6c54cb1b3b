/*
 * An HTML ad for the offer wall. loadAd starts an OfferWallHtmlTask, and parseHtml pulls
 * comma-separated tracking and smart-redirect lists out of marker-delimited sections of the HTML.
 * show fires a TrackingTask and opens AppWallActivity with the HTML and both arrays as extras.
 * parseHtml pads smartRedirect so that it is at least as long as tracking.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AppWallActivity;
import com.startapp.android.publish.HtmlAd;

public class OfferWallAd extends HtmlAd{

	/**
	 * Each default holds one entry, so the two arrays match in length when the HTML carries
	 * neither section.
	 */
	public boolean[] smartRedirect = {false};
	public String[] tracking = {""};
	

	
	public OfferWallAd(Context context) {
		super(context);
	}

	@Override
	protected void loadAd(AdPreferences2 adPlacement, AdEventListener adListener) {
		new OfferWallHtmlTask(context, this, adPlacement, adListener).execute();
	}

	@Override
	public boolean show() {
		boolean ret = true;
		// Returns false, starting nothing, when ads cannot be shown now or isReady() is false.
		if (AdUtils.canShowAd(context) && isReady()) {
			new TrackingTask(context, adName).execute();
			
			// Opening an intent
			Intent i = new Intent(context, AppWallActivity.class); 
			// Needed because context is not necessarily an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("tracking", getTracking());
			i.putExtra("smartRedirect", smartRedirect);
			i.putExtra("offerWall", true);
			i.putExtra("html", getHtml());
			context.startActivity(i);
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public void parseHtml(String html) {
		super.parseHtml(html);
		// The same marker opens and closes each section; a missing section leaves the previous
		// array unchanged.
		String smR = AdUtils.extractBetween(html, "@smartRedirect@", "@smartRedirect@");
		if (smR!=null){
			parseSmartRedirect(smR);
		}
		String trk = AdUtils.extractBetween(html, "@tracking@", "@tracking@");
		if (trk!=null){
			parseTracking(trk);
		}		
			// Pad smartRedirect with false so it covers every tracking entry
			if (smartRedirect.length < tracking.length){
				Log.e("StartAppWall.OFferWallAd", "Error in smartRedirect array in HTML");
				boolean[] tmp = new boolean[tracking.length];
				int i = 0;
				for (i=0; i<smartRedirect.length; i++){
					tmp[i] = smartRedirect[i];
				}
				for (; i < tracking.length; i++){
					tmp[i] = false;
				}
				smartRedirect = tmp;
			}
	}
	
	private void parseSmartRedirect(String smartRedirectStr){
		String[] arr = smartRedirectStr.split(",");
		smartRedirect = new boolean[arr.length];
		for (int i=0; i<arr.length; i++){
			// Only the exact text "true" counts: "TRUE", or " true" with the space left by
			// splitting "false, true", becomes false.
			if (arr[i].compareTo("true")==0){
				smartRedirect[i] = true;
			} else {
				smartRedirect[i] = false;
			}
		}
	}
	
	private void parseTracking(String trackingStr){
		tracking = trackingStr.split(",");
	}
	
	public String[] getTracking() {
		return tracking;
	}
}
