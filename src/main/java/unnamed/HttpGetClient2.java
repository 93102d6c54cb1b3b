/*
 * Sends HTTP GET requests through HttpGetClient with added headers, retrying on SdkException, and
 * can parse the response JSON into a model. fetchModel and sendGet both go through executeGet,
 * which appends the request model's query string to the endpoint, adds device-id and
 * Accept-Language headers, and tries up to three times.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpGetClient2
{
    // Internal Methods
    private static void executeGet(
            final Context ctx,
            String endPoint,
            final BaseRequest model,
            final Map<String, String> headers,
            final StringBuilder response)
            throws Exception
    {
        // POJO model' i merkezi yerde response json a donusturme
        // GET lerde istek, model yapisini URL query string e donusturme

        if (model != null) {
            endPoint += model.toQueryString();
        }
        AppLog.log(Log.DEBUG, "Sending get to URL: " + endPoint);
        boolean executed = false;
        // With the limit check at 3, failures on tries 1 and 2 each sleep 20 s and retry, and a
        // third failure is rethrown: at most three sends and 40 s of waiting.
        int currentTry = 1;

        Map<String, String> headerWithDeviceId = addHeaders(ctx, headers);

        while (!executed) {
            try {
                HttpGetClient.sendGet(ctx, endPoint, headerWithDeviceId, response);
                executed = true;
            } catch (final SdkException e) {
                if (currentTry < 3) {
                    currentTry++;
                    try {
                        Thread.sleep(20000);
                    } catch (final InterruptedException e1) {
                    }
                } else {
                    throw e;
                }
            }
        }
    }

    // Public Methods
    public static <T extends BaseResponse> T fetchModel(
            final Context ctx,
            final String endPoint,
            final BaseRequest model,
            final Map<String, String> extraHeaders,
            final Class<T> responseModelClass )
            throws Exception
    {
        final StringBuilder responseJson = new StringBuilder();
        executeGet(ctx, endPoint, model, extraHeaders, responseJson);

        // The parser returns null for an empty response and throws SdkException for text that is
        // not a JSON object.
        return JsonParser2.getInstance().parse(responseJson.toString(), responseModelClass);
    }

    public static boolean sendGet(final Context ctx, final String endPoint,  final Map<String, String> extraHeaders) throws Exception
    {
        // Returns true only when executeGet did not throw; a failure shows up as an exception,
        // never as false.
        executeGet(ctx, endPoint, null, extraHeaders, null);
        return true;
    }

    private static Map<String, String> addHeaders(Context context, Map<String, String> values) {
        // A map passed in is changed in place, so the caller's map holds the two added headers
        // afterwards.
        Map<String, String> result = values;
        if (result == null) {
            result = new HashMap<>();
        }
        // Add device-id value, no wrap by using URL encoder
        String value = DeviceIdGenerator.generate(context);
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Hata durumunda encoding islemi yapilmadan devam ediliyor
        }
        result.put("device-id", value);

        //Add Accept-Language value
        Locale locale = Locale.getDefault();
        // Locale.toString gives forms such as en_US, with an underscore.
        String acceptLang = locale.toString();

        result.put("Accept-Language", acceptLang);
        return result;
    }

}
