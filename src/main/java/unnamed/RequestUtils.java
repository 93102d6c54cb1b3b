package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Static Util methods for generating the correct URI arguments for the HTTP
 * requests.
 */
public class RequestUtils {

	public static String getVersion() {
		return "1.0.0";
	}

	/**
	 * Indicator for network availability.
	 * 
	 * @param context
	 *            Context app context.
	 * @return boolean True if network is available, False otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when no network is active, so the null check has to
		// come before isConnected(). A network that is still connecting also counts as
		// unavailable.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	/**
	 * Adds a single parameter value after encoding it for UTF-8.
	 * 
	 * @param params
	 *            List<AdParam> params.
	 * @param name
	 *            String param name.
	 * @param value
	 *            String param value.
	 * @param isRequired
	 *            boolean is param required.
	 */
	public static void addParam(List<AdParam> params, String name, String value, boolean isRequired)
			throws Exception {

		// throw exception if value is required and not set
		if (isRequired && value == null) {
			throw new SdkException("Required key: [" + name + "] is missing", null);
		}

		// An optional null value adds nothing, so the parameter is left out of the query instead
		// of being sent empty.
		if (value == null) {
			return;
		}

		try {
			AdParam param = new AdParam();
			param.setName(name);
			// Values are stored already URL-encoded and are later joined without further encoding.
			// For example "a b&c" is stored as "a+b%26c".
			param.setValue(URLEncoder.encode(value, "UTF-8"));
			params.add(param);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure silently drops an optional parameter but fails a required one.
			if (isRequired) {
				throw new SdkException("failed encoding value: [" + value + "]", e);
			}
		}
	}

	/**
	 * Adds a set of values for a single parameter value after
	 * encoding it for UTF-8.
	 * 
	 * @param params
	 *            List<AdParam> params.
	 * @param name
	 *            String set param name.
	 * @param values
	 *            String set param values.
	 * @param isRequired
	 *            boolean is param required.
	 */
	public static void addSetParam(List<AdParam> params, String name, Set<String> values,
			boolean isRequired) throws Exception {

		// throw exception if value is required and not set
		if (isRequired && values == null) {
			throw new SdkException("Required key: [" + name + "] is missing", null);
		}

		if (values == null) {
			return;
		}

		AdParam param = new AdParam();
		param.setName(name);

		// A HashSet merges duplicates and keeps no order, so repeated values are sent once and in
		// no fixed order.
		Set<String> encodedValues = new HashSet<String>();
		for (String s : values) {
			try {
				encodedValues.add(URLEncoder.encode(s, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}

		// A required set that was passed empty also throws here, since nothing could be encoded
		// from it.
		if (isRequired && encodedValues.size() == 0) {
			throw new SdkException("failed encoding value: [" + values + "]", null);
		}

		param.setValueSet(encodedValues);
		params.add(param);
	}

	/**
	 * Stores the publisher's ids, and the app's own package name, for every ad request.
	 * 
	 * @param context
	 *            Context app context.
	 * @param devId
	 *            String developer id.
	 * @param appId
	 *            String developer application id.
	 */
	public static void init(Context context, String devId, String appId) {
		context.getSharedPreferences("com.startapp.param", Context.MODE_PRIVATE).edit().putString("dev_id", devId)
				.putString("app_id", appId).putString("pkg", context.getPackageName()).commit();
	}

	/**
	 * Gets the developer id.
	 * 
	 * @param context
	 *            Context app context.
	 * @return String developer id.
	 */
	public static String getDevId(Context context) {
		// Returns an empty string, not null, when the key was never stored.
		return context.getSharedPreferences("com.startapp.param", Context.MODE_PRIVATE).getString("dev_id",
				"");
	}

	/**
	 * Gets the developer application id.
	 * 
	 * @param context
	 *            Context app context.
	 * @return String developer application id.
	 */
	public static String getAppId(Context context) {
		return context.getSharedPreferences("com.startapp.param", Context.MODE_PRIVATE).getString("app_id",
				"");
	}

	/**
	 * Gets the developer application package.
	 * 
	 * @param context
	 *            Context app context.
	 * @return String application package.
	 */
	public static String getPackageId(Context context) {
		return context.getSharedPreferences("com.startapp.param", Context.MODE_PRIVATE).getString("pkg",
				"");
	}

	/**
	 * Gets the current user device id.
	 * 
	 * @param context
	 *            Context app context.
	 * @return String device id.
	 */
	public static String getDeviceId(Context context) {
		// Lookup order is the encoded device id, then a legacy unencoded id migrated in place,
		// then a stored fallback id. Only after all three is a new id made and saved, so repeated
		// calls return the same value.
		SharedPreferences prefs = context.getSharedPreferences("com.startapp.param", Context.MODE_PRIVATE);
		String endId = prefs.getString("ENC_DEVICE_ID", null);
		if (endId != null) {
			return endId;
		}

		// migrate a device id saved unencoded by an older sdk version
		String oldDevId = prefs.getString("DEVICE_ID", null);
		if (oldDevId != null) {
			// encode devId
			SharedPreferences.Editor edit = prefs.edit();
			// The legacy key is removed in the same commit, so this migration runs at most once.
			endId = Encoder.encode(oldDevId);
			edit.putString("ENC_DEVICE_ID", endId);
			edit.remove("DEVICE_ID");
			edit.commit();
			return endId;
		}

		// try see DummyId already exist
		String dummyId = prefs.getString("ENC_DUMMY_ID", null);
		if (dummyId != null) {
			return dummyId;
		}

		String devId = null;
		// An exception from either lookup is swallowed. devId keeps whatever it last held and the
		// checks below decide.
		try {
			devId = generateRandomId(context);

			// if we did not succeed, try the mac address
			if (devId == null || devId.trim().equals("") || devId.equalsIgnoreCase("NULL")) {
				devId = getMacAddress(context);
			}

		} catch (Exception e) {
		}

		dummyId = null;
		// Null, blank or the literal "NULL" all count as no id. The fallback is a prefixed random
		// UUID, which is stored without encoding.
		if (devId == null || devId.trim().equals("") || devId.equalsIgnoreCase("NULL")) {
			dummyId = "kaka" + UUID.randomUUID().toString();
		}

		if (dummyId == null) {
			// A usable id is stored encoded, matching the form returned from the ENC_ keys above.
			dummyId = Encoder.encode(devId);
		}

		// commit() writes synchronously, so the id is on disk before it is returned and later
		// calls read the same value.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ENC_DUMMY_ID", dummyId);
		edit.commit();

		return dummyId;
	}

	public static String getMacAddress(Context appContext) {
		WifiManager wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// getMacAddress may return null, which getDeviceId treats as no id.
		return wifiInf.getMacAddress();
	}

	private static String generateRandomId(Context context) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < 15; i++) {
			// Each pass appends one digit from 0 to 9, giving 15 characters such as
			// "483920174650381". Leading zeros are kept because the id is built as text.
			result.append((int) Math.floor(Math.random() * 10));
		}
		return result.toString();
	}
}
