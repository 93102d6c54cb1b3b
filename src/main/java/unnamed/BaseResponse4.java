/*
 * Base for JSON-backed server responses: parseJson fills a validity flag, an optional error
 * message and a string-to-string parameter map. Subclasses call it before reading their own keys,
 * and toString reports all three values.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseResponse4 extends BaseEntity implements JsonParsable{

	/**
	 * Starts empty, but parseJson replaces it with null when the JSON has no "parameters" object.
	 */
	protected Map<String, String> parameters = new HashMap<String, String>();
	
	private boolean validResponse = true;
	private String errorMessage = null;
	
	public boolean getValidResponse(){
		return validResponse;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "BaseResponse [parameters=" + parameters + ", validResponse="
				+ validResponse + ", errorMessage=" + errorMessage + "]";
	}

	@Override
	public void parseJson(JSONObject jObject){
		// A missing key gives false, so a response without the flag counts as invalid.
		validResponse = jObject.optBoolean("validResponse");
		errorMessage = jObject.optString("errorMessage",null);
		JSONObject jParameters = jObject.optJSONObject("parameters");
		if (jParameters==null){
			parameters = null;
		} else {
			parameters = new HashMap<String, String>();
			Iterator<String> iter = jParameters.keys();
			while(iter.hasNext()){
				String key = iter.next();
				// Each value must be a JSON string; the cast throws for numbers, nested objects or
				// JSON null.
				String val = (String)jParameters.opt(key);
				parameters.put(key, val);
			}
		}
		
	}
}
