/*
 * Extends the base response with publisher and product identifiers and a list of AdDetails. Each
 * entry is parsed in order from one element of the "adsDetails" JSON array, after the base fields
 * have been parsed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdResponse2 extends BaseResponse4 {

	private String publisherId;
	private String productId;
	private List<AdDetails> adsDetails;
	
	
	public List<AdDetails> getAdsDetails() {
		return adsDetails;
	}

	@Override
	public String toString() {
		return "GetAdResponse [publisherId=" + publisherId + ", productId="
				+ productId + ", adsDetails=" + adsDetails + ", toString()="
				+ super.toString() + "]";
	}

	@Override
	public void parseJson(JSONObject jObject){
		super.parseJson(jObject);
		publisherId = jObject.optString("publisherId",null);
		productId = jObject.optString("productId",null);
		JSONArray jAdsDetails = jObject.optJSONArray("adsDetails");
		// Without the array, adsDetails stays null rather than empty, so callers of getAdsDetails
		// must handle null; each element must be a JSON object.
		if (jAdsDetails != null){
			adsDetails = new ArrayList<AdDetails>();
			for (int i=0; i<jAdsDetails.length(); i++){
				JSONObject jAdDetail = (JSONObject)jAdsDetails.opt(i);
				AdDetails adDetail = new AdDetails();
				adDetail.parseJson(jAdDetail);
				adsDetails.add(adDetail);
			}
		}
	}
	
}
