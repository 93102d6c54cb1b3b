/*
 * Supplies BaseAdTask's two load steps for HTML ads. The background fetch returns the body as a
 * String, or null on failure, and the response step treats null as failure and otherwise lets the
 * subclass's saveHtml decide the result.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

/**
 * Loads an HTML ad: GETs gethtmlad for the request and hands the page to saveHtml.
 */
public abstract class BaseInAppTask extends BaseAdTask {

	public BaseInAppTask(Context context, Ad ad, AdPreferences2 requestConfig, AdEventListener listener, AdPreferences2.Placement adType) {
		super(context, ad, requestConfig, listener, adType);
	}

	@Override
	protected Object fetchData() {
		StringBuilder html = new StringBuilder();
		try {
			// The query string from createRequest is appended to the endpoint; a non-2xx status or
			// an I/O failure arrives here as an exception.
			HttpGetClient.sendGet(context, "http://www.banners.example/1.3/gethtmlad" + createRequest().toQueryString(), null, html);
		} catch (Exception e) {
			AppLog.logException(Log.ERROR, "Unable to handle GetHtmlAdService command!!!!", e);
			// Setting errorMessage before returning null lets onLoadFinished hand it to the ad.
			errorMessage = e.getMessage();
			return null;
		}
		return html.toString();
	}

	@Override
	protected boolean handleResponse(Object response) {
		if (response == null) {
			return false;
		}
		// The cast holds because fetchData returns only a String or null.
		return saveHtml((String) response);
	}

	protected abstract boolean saveHtml(String html);
}
