/*
 * Holds the server's banner JSON unchanged and writes it out as one string.
 */
package unnamed;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The banner settings the server sends, kept as served and stored under "BannerOptions".
 */
public class BannerOptions {
	private JSONObject options = new JSONObject();

	public void parseJson(JSONObject jObject) {
		// Keeps the given object itself, not a copy.
		options = jObject;
	}

	public void save(SharedPreferences.Editor e) {
		// Only puts the value into the editor, and the caller commits or applies it. Before any
		// parseJson, this stores "{}".
		e.putString("BannerOptions", options.toString());
	}
}
