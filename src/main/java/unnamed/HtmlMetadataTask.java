/*
 * Fetches offer-wall metadata on a background thread. Back on the main thread, it saves the
 * metadata into OfferWallPreferences when the request succeeded. The callback's onFinished is
 * called whether or not the fetch worked, so callers can go on either way.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class HtmlMetadataTask extends AsyncTask<Void, Void, Boolean>{

	private final Context context;
	private final AdCompletionListener callback;
	private final AdPreferences2 adConfig;

	/**
	 * Written in the background by loadMetadata and read in onMetadataLoaded only when result is
	 * true.
	 */
	private WallMetaDataResponse metadataResponse = null;

	public HtmlMetadataTask(Context context, AdPreferences2 requestConfig, AdCompletionListener callback) {
		this.context = context;
		this.adConfig = requestConfig;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		return loadMetadata(voids);
	}


	@Override
	protected void onPostExecute(Boolean result) {
		onMetadataLoaded(result);
	}


	protected Boolean loadMetadata(Void... voids){
		
		DefaultAdRequest getMetaDataRequest = new DefaultAdRequest();
		getMetaDataRequest.fillParams(context, this.adConfig);
		
		try {
			// Only an exception makes the result false; any response returned without one counts
			// as success.
			this.metadataResponse = HttpHelper.getRequest(context, "http://api.adserver.example/1.3/getadsmetadata", getMetaDataRequest, null, WallMetaDataResponse.class);
		} catch (Exception e) {
			AppLog.logException(Log.ERROR, "Unable to handle GetHtmlAdService command!!!!", e);
			return false;
		}
		return true;
	}

	protected void onMetadataLoaded(Boolean result){
		super.onPostExecute(result);

		if (result){
			OfferWallPreferences.INSTANCE.saveSettings(context, metadataResponse);
		}

		if (callback != null){
			callback.onFinished();
		}
	}

}
