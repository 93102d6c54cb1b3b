/*
 * Extends the base request with the placement and targeting fields used to fetch ads.
 * applyPreferences has to run before buildParams, because it sets placement and copies the
 * targeting values from AdPreferences. buildParams then appends those values after the base
 * entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Structure of data needed to make a get ad request.
 */
public class GetAdRequest extends BaseRequest2 {
	private AdPreferences.Placement placement;
	private boolean testMode;
	private double longitude = 0.0; // valid values are: [-180, 180]
	private double latitude = 0.0; // valid values are: [-90, 90]
	private String gender;
	private int age;
	private String keywords;
	/**
	 * Nothing here assigns template, so it stays null and is left out of the query; longitude and
	 * latitude likewise stay 0.0.
	 */
	private String template;
	private int adsNumber = 1;
	private Set<String> categories = null;
	private Set<String> categoriesExclude = null;

	public void setAdsNumber(int adsNumber) {
		this.adsNumber = adsNumber;
	}

	@Override
	public String toString() {
		return "GetAdRequest [placement=" + placement + ", testMode=" + testMode + ", longitude=" + longitude +
				", latitude=" + latitude + ", gender=" + gender + ", age=" + age + ", keywords=" + keywords +
				", template=" + template + ", adsNumber=" + adsNumber + ", categories=" + categories + ", categoriesExclude=" +
				categoriesExclude + "]";
	}

	public void applyPreferences(AdPreferences adPreferences,
			AdPreferences.Placement placement) {
		this.placement = placement;
		age = adPreferences.getAge();
		gender = adPreferences.getGender();
		keywords = adPreferences.getKeywords();
		testMode = adPreferences.isTestMode();
		categories = adPreferences.getCategories();
		categoriesExclude = adPreferences.getCategoriesExclude();
	}

	@Override
	public List<AdParam> buildParams() {
		List<AdParam> params = super.buildParams();
		if (params == null) {
			params = new ArrayList<AdParam>();
		}

		// If placement is still null, placement.name() throws before anything is added and the
		// catch swallows it, so the request carries only the base parameters.
		try {
			RequestUtils.addParam(params, "placement", placement.name(), true);
			RequestUtils.addParam(params, "testMode", Boolean.toString(testMode), false);
			RequestUtils.addParam(params, "longitude", Double.toString(longitude), false);
			RequestUtils.addParam(params, "latitude", Double.toString(latitude), false);
			RequestUtils.addParam(params, "gender", gender, false);
			RequestUtils.addParam(params, "age", Integer.toString(age), false);
			RequestUtils.addParam(params, "keywords", keywords, false);
			RequestUtils.addParam(params, "template", template, false);
			RequestUtils.addParam(params, "adsNumber", Integer.toString(adsNumber), false);
			// Each set becomes one AdParam, and toQueryString writes its values under the repeated
			// keys "category" and "categoryExclude"; a null set adds nothing.
			RequestUtils.addSetParam(params, "category", categories, false);
			RequestUtils.addSetParam(params, "categoryExclude", categoriesExclude, false);
		} catch (Exception e) {
		}

		return params;
	}
}
