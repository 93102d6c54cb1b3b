/*
 * Groups stateless helpers. The only threaded one is sendTrackingWithTimeout, which does the GET
 * on a new thread and reports back through a Handler on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Static helpers shared by the ads: showing checks, HTML markers, stored sets, request parameters
 * and tracking calls.
 */
public class AdUtils {

	/**
	 * An ad is shown only while a network is available.
	 */
	public static boolean canShowAd(Context context) {
		return RequestUtils.isNetworkAvailable(context);
	}

	/**
	 * Returns the text between the first start marker and the next end marker, or null when either
	 * is missing.
	 */
	public static String extractBetween(String text, String start, String end) {
		// Example: text "a<b>x</b>" with start "<b>" and end "</b>" gives from 4 and to 5, and
		// returns "x"; only the first start marker is used.
		int from = text.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		int to = text.indexOf(end, from);
		if (to < 0) {
			return null;
		}
		return text.substring(from, to);
	}

	/**
	 * Joins the set with commas, the form stringToSet reads back.
	 */
	public static String setToString(Set<String> set) {
		// An empty set gives "", which stringToSet reads back as an empty set; a member containing
		// a comma would come back as two members.
		return String.join(",", set);
	}

	public static Set<String> stringToSet(String str) {
		Set<String> set = new HashSet<String>();
		// "".split(",") gives one empty element, so the empty string is handled apart to yield an
		// empty set. Duplicates collapse into one member.
		if (str.length() > 0) {
			set.addAll(Arrays.asList(str.split(",")));
		}
		return set;
	}

	/**
	 * A missing array gives the default set.
	 */
	public static Set<String> jsonArrayToSet(JSONArray array, Set<String> defaultSet) {
		// A present but empty array gives an empty set, not the default.
		if (array == null) {
			return defaultSet;
		}
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < array.length(); i++) {
			// optString turns a non-string element into its text.
			set.add(array.optString(i));
		}
		return set;
	}

	/**
	 * Both overloads delegate to RequestUtils and pass on whatever it throws.
	 */
	public static void addParameter(List<AdParam> params, String name, String value, boolean isRequired) throws Exception {
		RequestUtils.addParam(params, name, value, isRequired);
	}

	public static void addParameter(List<AdParam> params, String name, Set<String> values, boolean isRequired) throws Exception {
		RequestUtils.addSetParam(params, name, values, isRequired);
	}

	/**
	 * Sends the tracking GET on a thread of its own; a failure is only logged.
	 */
	public static void sendTracking(final Context context, final String url) {
		sendTrackingWithTimeout(context, url, -1, null);
	}

	/**
	 * Sends the tracking GET, then runs the callback once on the main thread: when the call ends,
	 * or when the timeout passes first. A negative timeout sets none.
	 */
	public static void sendTrackingWithTimeout(final Context context, final String url, long timeout, final Runnable callback) {
		// The handler is bound to the main looper, so the completion post and the timeout both run
		// on the main thread, and the done flag is never touched from two threads.
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable once = new Runnable() {
			private boolean done = false;

			@Override
			public void run() {
				if (!done && callback != null) {
					done = true;
					callback.run();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpHelper.sendGet(context, url, null);
				} catch (Exception e) {
					AppLog.logException(Log.ERROR, "Unable to send tracking url [" + url + "]", e);
				}
				// Posted whether the GET worked or failed. Example: with timeout 3000 and a GET
				// that takes 5000 ms, the callback runs at 3000, and this later post finds done
				// set.
				handler.post(once);
			}
		}).start();
		if (timeout >= 0) {
			// The timeout post is never cancelled; when the GET ends first, the timeout finds done
			// set and does nothing.
			handler.postDelayed(once, timeout);
		}
	}
}
