package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a JSON object string onto a JsonResponse through its no-arg constructor and fromJson.
 */
public class JsonParser2
{
    // Static Attributes
    private static JsonParser2 instance;

    // Getters & Setters
    public static JsonParser2 getInstance()
    {
        if (instance == null) {
            instance = new JsonParser2();
        }
        return instance;
    }

    // Public Methods
    @SuppressWarnings("unchecked")
    public <T extends JsonResponse> T parse(String jsonString, final Class<T> mapTo)
            throws Exception
    {
        // A null or empty string yields no model
        if (jsonString == null || jsonString.length() == 0) {
            return null;
        }

        JSONObject json;
        T responseObject = null;
        try {
            json = new JSONObject(jsonString);
        } catch (final JSONException e) {
            // Malformed JSON and fromJson failures both become SdkException, with the full input
            // text in the message.
            throw new SdkException("Could not read String=[" + jsonString + "] " + e.getMessage(), e);
        }

        try {
            // If the class cannot be instantiated, null is returned instead of an error.
            responseObject = mapTo.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
        }

        if (json != null && responseObject != null) {
            try {
                responseObject.fromJson(json);
            } catch (final Throwable e) {
                throw new SdkException("Could not read String=[" + jsonString + "] " + e.getMessage(), e);
            }
        }
        return responseObject;
    }
}
