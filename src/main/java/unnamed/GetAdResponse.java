package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response from the server for a request to getAd.
 */
public class GetAdResponse extends BaseResponse4 {
	private String publisherId;
	private String productId;

	private List<AdDetails> adsDetails;

	public List<AdDetails> getAdsDetails() {
		return adsDetails;
	}

	@Override
	public String toString() {
		return "GetAdResponse [publisherId=" + publisherId + ", productId=" + productId
				+ ", adsDetails=" + adsDetails + ", toString()=" + super.toString() + "]";
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		super.parseJson(jsonObj);

		// Missing keys leave these fields null.
		publisherId = jsonObj.optString("publisherId", null);
		productId = jsonObj.optString("productId", null);
		JSONArray jArr = jsonObj.optJSONArray("adsDetails");
		// adsDetails stays null, not empty, when the array is absent.
		if (jArr != null) {
			adsDetails = new ArrayList<AdDetails>();
			AdDetails ad = null;
			for (int i = 0; i < jArr.length(); i++) {
				// An element that is not a JSON object throws here and ends the parse. When called
				// through JsonParser, this surfaces as an SdkException.
				JSONObject j = (JSONObject) jArr.opt(i);
				ad = new AdDetails();
				ad.parseJson(j);
				adsDetails.add(ad);
			}
		}

	}
}
