/*
 * Both fields stay null until parsed. fromJson and parseJson do the same work, serving the two
 * interfaces.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One ad as the server describes it in "adsDetails".
 */
public class AdDetails implements JsonParsable, JsonResponse {
	private String trackingUrl;
	private String packageName;

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public String toString() {
		return "AdDetails [trackingUrl=" + trackingUrl + ", packageName=" + packageName + "]";
	}

	@Override
	public void parseJson(JSONObject jObject) {
		// A null fallback makes a missing key give null instead of an empty string.
		trackingUrl = jObject.optString("trackingUrl", null);
		packageName = jObject.optString("packageName", null);
	}

	@Override
	public void fromJson(JSONObject jsonObj) {
		parseJson(jsonObj);
	}
}
