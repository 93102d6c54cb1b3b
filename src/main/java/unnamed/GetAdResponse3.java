/*
 * Reads an ad response from JSON. fromJson lets BaseResponse read its part first. It then takes
 * the publisher and product ids and turns each element of "adsDetails" into an AdDetails in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdResponse3 extends BaseResponse {

    private String publisherId;

    private List<AdDetails> adsDetails;

    private String productId;

    public List<AdDetails> getAdsDetails() {
        return adsDetails;
    }

    @Override
    public String toString() {
        return "GetAdResponse [publisherId=" + publisherId + ", productId=" + productId + ", adsDetails=" + adsDetails + ", toString()="
                + super.toString() + "]";
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        // The null fallback leaves a missing key as null rather than an empty string.
        publisherId = object.optString("publisherId", null);
        productId = object.optString("productId", null);
        JSONArray array = object.optJSONArray("adsDetails");
        // Without the array, adsDetails keeps its previous value.
        if (array != null) {
            adsDetails = new ArrayList<AdDetails>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is cast to JSONObject and parsed by AdDetails.fromJson.
                JSONObject adJson = (JSONObject) array.opt(i);
                AdDetails details = new AdDetails();
                details.fromJson(adJson);
                adsDetails.add(details);
            }
        }
    }

}
