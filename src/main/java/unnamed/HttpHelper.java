package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Responsible for handling HTTP requests. 
 * 
 */
public class HttpHelper {

	/**
	 * Counts all attempts including the first, so there are at most two waits between them.
	 */
	private static final int MAX_TRIES = 3;

	/**
	 * Generic method for all requests
	 * @param context
	 * @param url
	 * @param request
	 * @param headers
	 * @param responseClass
	 * @throws Exception
	 */
	public static <T extends BaseResponse4> T getRequest(Context context, String url, BaseRequest2 request,
			Map<String, String> headers, Class<T> responseClass) throws Exception {
		StringBuilder response = new StringBuilder();
		sendWithRetry(context, url, request, headers, response);

		return JsonParser.getInstance().parse(response.toString(), responseClass);
	}

	public static boolean sendGet(Context context, String url, Map<String, String> headers)
			throws Exception {
		sendWithRetry(context, url, null, headers, null);
		return true;
	}

	private static void sendWithRetry(Context context, String url, BaseRequest2 request,
			Map<String, String> headers, StringBuilder response) throws Exception {
		if (request != null) {
			String append = request.toQueryString();

			// The query string begins with '?', so url must not already carry a query.
			url += append;
		}
		AppLog.log(Log.DEBUG, "Sending get to URL: " + url);
		headers = addDefaultHeaders(context, headers);

		boolean success = false;
		// Only SdkException is retried, after a fixed 20 second pause. Any other exception
		// leaves at once. With 3 tries a failing call blocks for about 40 seconds plus request
		// time, so this must run off the main thread.
		for (int attempts = 1; !success; attempts += 1) {
			try {
				HttpGetClient.sendGet(context, url, headers, response);
				success = true;
			} catch (SdkException e) {
				if (attempts < MAX_TRIES) {
					try {
						// An interrupt only cuts the wait short. The next attempt still runs, and
						// the interrupt flag stays cleared.
						Thread.sleep(20000L);
					} catch (InterruptedException ignore) {
					}
				} else {
					throw e;
				}
			}
		}
	}

	private static Map<String, String> addDefaultHeaders(Context context, Map<String, String> headers) {
		// A caller's map is modified in place, and the two default keys overwrite any caller
		// values under the same names.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		// Get Android id
		String aid = DeviceIdHelper.getOrCreateAndroidId(context);
		try {
			aid = URLEncoder.encode(aid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// If encoding fails, the raw id is sent unchanged.
		headers.put("device-id", aid);

		// Add the language data
		headers.put("Accept-Language", Locale.getDefault().toString());

		return headers;
	}
}
