/*
 * Parses the offer-wall metadata JSON into the display settings that
 * OfferWallPreferences.saveSettings persists. parseJson fills the base response fields first, then
 * gives each scalar setting either its JSON value or a default, so after parsing every Integer
 * getter returns non-null. The item style, named templates and banner options are parsed into
 * objects created with the response. Missing or malformed optional sections are logged and skipped
 * rather than failing the parse.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallMetaDataResponse extends BaseResponse4 {

	private Integer probability3D = null;
	private Integer homeProbability3D = null;
	private Integer fullpageOfferWallProbability = null;
	private Integer backgroundGradientTop = null;
	private Integer backgroundGradientBottom = null;
	private Integer maxAds = null;
	private Integer titleBackgroundColor = null;
	private String titleContent = null;
	private Integer titleTextSize = null;
	private Integer titleTextColor = null;
	private Set<String> titleTextDecoration = null;
	private Integer titleLineColor = null;
	/**
	 * Created up front, so getItemStyle and getBannerOptions never return null even when the JSON
	 * lacks the data; saveSettings calls methods on both.
	 */
	private Template itemStyle = new Template();
	private BannerOptions bannerOptions = new BannerOptions();
	/**
	 * Returned as is by getTemplates, so OfferWallPreferences ends up sharing this very map.
	 */
	private HashMap<String, Template> templates = new HashMap<String, Template>();
	private Integer poweredByBackgroundColor = null;
	private Integer poweredByTextColor = null;

	public HashMap<String, Template> getTemplates() {
		return templates;
	}

	public Template getItemStyle() {
		return itemStyle;
	}

	public Integer getProbability3D() {
		return probability3D;
	}

	public Integer getFullpageOfferWallProbability() {
		return fullpageOfferWallProbability;
	}

	public BannerOptions getBannerOptions() {
		return bannerOptions;
	}

	public Integer getHomeProbability3D() {
		return homeProbability3D;
	}

	public Integer getBackgroundGradientTop() {
		return backgroundGradientTop;
	}

	public Integer getBackgroundGradientBottom() {
		return backgroundGradientBottom;
	}

	public Integer getMaxAds() {
		return maxAds;
	}

	public Integer getTitleBackgroundColor() {
		return titleBackgroundColor;
	}

	public String getTitleContent() {
		return titleContent;
	}

	public Integer getTitleTextSize() {
		return titleTextSize;
	}

	public Integer getTitleTextColor() {
		return titleTextColor;
	}

	public Set<String> getTitleTextDecoration() {
		return titleTextDecoration;
	}

	public Integer getTitleLineColor() {
		return titleLineColor;
	}

	public Integer getPoweredByBackgroundColor() {
		return poweredByBackgroundColor;
	}

	public Integer getPoweredByTextColor() {
		return poweredByTextColor;
	}

	@Override
	public void parseJson(JSONObject jObject) {
		super.parseJson(jObject);
		// optInt falls back to the default when the key is missing or not a number; these literal
		// defaults repeat the ones in the OfferWallPreferences getters.
		probability3D = jObject.optInt("probability3D", 80);
		fullpageOfferWallProbability = jObject.optInt("fullpageOfferWallProbability", 50);
		homeProbability3D = jObject.optInt("homeProbability3D", 80);
		backgroundGradientTop = jObject.optInt("backgroundGradientTop", 0xff212121);
		backgroundGradientBottom = jObject.optInt("backgroundGradientBottom", 0xff212121);
		maxAds = jObject.optInt("maxAds", 10);
		titleBackgroundColor = jObject.optInt("titleBackgroundColor", 0xff1E1E1E);
		titleContent = jObject.optString("titleContent", "Free Apps of the day");
		titleTextColor = jObject.optInt("titleTextColor", OfferWallPreferences.defaultTitleTextColor);

		titleTextSize = jObject.optInt("titleTextSize", OfferWallPreferences.defaultTitleTextSize);
		titleTextDecoration = AdUtils.jsonArrayToSet(jObject.optJSONArray("titleTextDecoration"), OfferWallPreferences.defaultTitleTextDecoration);
		titleLineColor = jObject.optInt("titleLineColor", OfferWallPreferences.defaultTitleLineColor);

		// The item style is read from the top-level object itself, not from a nested one.
		itemStyle.parseJson(jObject);
		try {
			// getJSONArray throws when "templates" is absent or not an array, which skips every
			// template. A bad element stops the loop but keeps the templates already added.
			// Templates sharing a name overwrite earlier ones.
			JSONArray arr = jObject.getJSONArray("templates");
			for (int i = 0; i < arr.length(); ++i) {
				Template t = new Template();
				t.parseJson(arr.getJSONObject(i));
				getTemplates().put(t.getName(), t);
			}
		} catch (JSONException e) {
			AppLog.log(Log.ERROR, "Could not find Templates");
		}

		try {
			// This key is capitalised, unlike the others; when it is missing, the
			// default-constructed BannerOptions stays in place.
			bannerOptions.parseJson(jObject.getJSONObject("BannerOptions"));
		} catch (JSONException e) {
			Log.e("StartAppWallMetaDataResponse", "No such Banner Options Object");
		}

		poweredByBackgroundColor = jObject.optInt("poweredByBackgroundColor", OfferWallPreferences.defaultPoweredByBackgroundColor);
		poweredByTextColor = jObject.optInt("poweredByTextColor", OfferWallPreferences.defaultPoweredByTextColor);

	}
}
