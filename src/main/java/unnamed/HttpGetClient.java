/*
 * Opens a connection, sets any headers, checks the status and reads the whole body into the given
 * StringBuilder; the connection is always disconnected at the end.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP GET. Any failure, an unreachable server or a status outside 2xx, is an SdkException,
 * which the callers retry.
 */
public class HttpGetClient {

	public static void sendGet(Context context, String url, Map<String, String> headers, StringBuilder response)
			throws SdkException {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Each limit is 20 seconds, one for connecting and one for each blocking read, so a
			// slow server can take longer in total.
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// getResponseCode sends the request, so an unreachable host fails here with an
			// IOException.
			int status = con.getResponseCode();
			// Example: 204 passes, while 404 and 500 throw before any body is read.
			if (status < 200 || status >= 300) {
				throw new SdkException("Error sending GET to [" + url + "], status " + status, null, true);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			char[] buf = new char[1024];
			int n;
			// read returns -1 at the end of the stream; with a null response, the body is drained
			// but not kept.
			while ((n = reader.read(buf)) > 0) {
				if (response != null) {
					response.append(buf, 0, n);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new SdkException("Error sending GET to [" + url + "]: " + e.getMessage(), e, true);
		} finally {
			// Runs on success and on every failure, so no connection stays open.
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
