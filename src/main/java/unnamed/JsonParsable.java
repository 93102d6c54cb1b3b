/*
 * Callers parse the JSON text first and pass the object here.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Implemented by DTOs that fill their own fields from an already parsed JSON object.
 */
public interface JsonParsable {
	public void parseJson(JSONObject jObject);

}
