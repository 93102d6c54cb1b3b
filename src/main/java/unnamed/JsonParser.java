package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an handy JSON parser for the server responses. Wraps call to the superior parseJson() interface method. 
 */
public class JsonParser {

	/** Singleton object */
	private static JsonParser instance;

	/**
	 * Gets an instance of the JSON parser.
	 * @return
	 */
	public static JsonParser getInstance() {
		// Lazy creation without locking. The parser has no fields, so any instance behaves the
		// same.
		if (instance == null) {
			instance = new JsonParser();
		}
		return instance;
	}

	/**
	 * Converts the json string to the JSONObject. Then set the values of the responseObject calling 
	 * parseJson() of the responseType object.
	 * @param str The response string
	 * @param responseType The object class should be specified.
	 * 
	 * @return Object of type responseType.
	 * @throws SdkException if the string can't be converted to JSON object
	 */
	public <T extends JsonParsable> T parse(String str, Class<T> responseType) throws Exception {
		// Check input
		if (str == null || str.length() == 0)
			return null;

		// Parse string to json object
		JSONObject jsonObject = null;

		try {
			// Null or empty input has already returned null above, so callers must handle a null
			// result. Malformed JSON becomes a SdkException carrying the raw text.
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			throw new SdkException("Could not read String=[" + str + "] " + e.getMessage(), e);
		}

		// Parse the jsonObject
		T response = null;
		try {
			// responseType needs an accessible no-argument constructor. If it cannot be created,
			// null is returned instead of an error.
			response = responseType.newInstance();
		} catch (InstantiationException e) {
			response = null;
		} catch (IllegalAccessException e) {
			response = null;
		}

		// Set the values of the responseObject with data from json
		if (jsonObject == null || response == null) {
			return response;
		}

		try {
			// Any Throwable from parseJson, runtime errors included, is wrapped in a
			// SdkException.
			response.parseJson(jsonObject);
		} catch (Throwable e) {
			throw new SdkException("Could not read String=[" + str + "] " + e.getMessage(), e);
		}
		return response;
	}
}
