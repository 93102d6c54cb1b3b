package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper for handling preferences, using the Android's SharedPreferences
 * 
 */
public class PrefsStore {

	/**
	 * Getter for the SharedPreferences of the sdk project.
	 * 
	 * @param context
	 *            Context to get the preferences from.
	 * @return SharedPreferences.
	 */
	private static SharedPreferences getPrefs(Context context) {
		// Every get and put in this class goes to this one private preferences file, which is
		// separate from the file read by RequestUtils.
		return context.getSharedPreferences("com.postcallsdk.android", Context.MODE_PRIVATE);
	}

	/**
	 * Getter for preferences.
	 * 
	 * @param context
	 *            Context appContext.
	 * @param key
	 *            String key, will return the corresponding value.
	 * @param defaultValue
	 *            String defaultValue, if given key does not appear in the
	 *            preferences, defaultValue will return.
	 * @return String, representing the value of the key, or the defaultValue if
	 *         given key does not exist in the preferences.
	 */
	public static String getPref(Context context, String key, String defaultValue) {
		// Returns defaultValue, which may itself be null, when the key is absent.
		return getPrefs(context).getString(key, defaultValue);
	}

	/**
	 * Setter for preferences.
	 * 
	 * @param context
	 *            Context appContext.
	 * @param key
	 *            String key, will be putted to the Preferences.
	 * @param value
	 *            String value, will be putted to the Preferences.
	 */
	public static void putPref(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread. A null value removes the key.
		getPrefs(context).edit().putString(key, value).commit();
	}
}
