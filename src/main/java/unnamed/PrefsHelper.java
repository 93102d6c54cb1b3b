/*
 * Every read and write goes to the same private preferences file, so keys from every caller,
 * EulaManager's among them, share one namespace.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private preferences file. Each put commits synchronously and blocks
 * until stored.
 */
public class PrefsHelper {
	
	private static SharedPreferences getPrefs(Context context) 
	{
		// Opened on every call; Android caches the SharedPreferences instance for each name within
		// the process.
		return context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
	}
	
	/**
	 * A missing key returns defaultVal. It must be non-null because it is unboxed.
	 */
	public static Boolean getBooleanValue(Context context, String key, Boolean defaultVal) 
	{
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, defaultVal);
	}

	public static void putBooleanValue(Context context, String key, Boolean value) 
	{
		SharedPreferences prefs = getPrefs(context);
		// A null value throws NullPointerException when unboxed, and commit's success result is
		// dropped.
		prefs.edit().putBoolean(key, value).commit();
	}
	
	public static String getStringValue(Context context, String key,String defaultVal) 
	{
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defaultVal);
	}

	public static void putStringValue(Context context, String key, String value) 
	{
		SharedPreferences prefs = getPrefs(context);
		// A null value removes the key, as putString does with null.
		prefs.edit().putString(key, value).commit();
	}
}
