/*
 * Sends one GET off the main thread to the ad server's tracking endpoint, naming the ad being
 * shown; the result is whatever HttpHelper.sendGet reports, and any exception is logged and turned
 * into false.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

/**
 * Tells the ad server that the named ad is being shown.
 */
public class TrackingTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final String adName;

	public TrackingTask(Context context, String adName) {
		this.context = context;
		this.adName = adName;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			// The name is URL-encoded as UTF-8 so spaces or ampersands in it cannot break the
			// query string.
			return HttpHelper.sendGet(context, "http://www.adserver.example/1.3/tracking?adName=" + URLEncoder.encode(adName, "UTF-8"), null);
		} catch (Exception e) {
			AppLog.logException(Log.ERROR, "Unable to send tracking for [" + adName + "]", e);
			return false;
		}
	}
}
