/*
 * Gathers ad-request parameters into a list of AdParam. loadPreferences copies the placement and
 * the targeting values from an AdPreferences2. toParams then appends every field to the parameters
 * built by BaseRequest, using RequestUtils. loadPreferences has to run before toParams. Otherwise
 * placement is null, placement.name() throws at once, and the catch returns only the base
 * parameters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GetAdRequest3 extends BaseRequest {

    private AdPreferences2.Placement placement;

    private boolean testMode;

    /**
     * Nothing shown assigns the coordinates, so 0.0 is sent for both.
     */
    private double longitude = 0;

    private double latitude = 0;

    private String gender;

    private int age;

    private String keywords;

    private String template;

    /**
     * Number of ads asked for. It is sent as text, so the default gives "1" and setAdsNumber(3)
     * gives "3".
     */
    private int adsNumber = 1;

    private Set<String> categories = null;

    private Set<String> categoriesExclude = null;

    private Set<String> packageExclude = null;

    public void setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
    }

    @Override
    public String toString() {
        return "GetAdRequest [placement=" + placement + ", testMode=" + testMode + ", longitude=" + longitude + ", latitude=" + latitude
                + ", gender=" + gender + ", age=" + age + ", keywords=" + keywords + ", template=" + template + ", adsNumber=" + adsNumber
                + ", categories=" + categories + ", categoriesExclude=" + categoriesExclude + "packageExclude" + packageExclude + "]";
    }

    /**
     * The set fields get the same Set objects the preferences return, so the request and the
     * preferences share them. Longitude, latitude, template and packageExclude are left unchanged.
     */
    public void loadPreferences(AdPreferences2 prefs, AdPreferences2.Placement placement) {
        this.placement = placement;
        this.age = prefs.getAge();
        this.gender = prefs.getGender();
        this.keywords = prefs.getKeywords();
        this.testMode = prefs.isTestMode();
        this.categories = prefs.getCategories();
        this.categoriesExclude = prefs.getCategoriesExclude();
    }

    @Override
    public List<AdParam> toParams() {
        // The base class may return null. A fresh list stands in for it so the appends below have
        // a target.
        List<AdParam> list = super.toParams();
        if (list == null) {
            list = new ArrayList<AdParam>();
        }
        try {
            // Placement is the one parameter passed with true, and it is added first. If it
            // throws, nothing of this request is added.
            RequestUtils.addParam(list, "placement", placement.name(), true);
            RequestUtils.addParam(list, "testMode", Boolean.toString(testMode), false);
            RequestUtils.addParam(list, "longitude", Double.toString(longitude), false);
            RequestUtils.addParam(list, "latitude", Double.toString(latitude), false);
            RequestUtils.addParam(list, "gender", gender, false);
            RequestUtils.addParam(list, "age", Integer.toString(age), false);
            RequestUtils.addParam(list, "keywords", keywords, false);
            RequestUtils.addParam(list, "template", template, false);
            RequestUtils.addParam(list, "adsNumber", Integer.toString(adsNumber), false);
            // The set fields are sent under singular names, "category" and "categoryExclude".
            RequestUtils.addSetParam(list, "category", categories, false);
            RequestUtils.addSetParam(list, "categoryExclude", categoriesExclude, false);
            RequestUtils.addSetParam(list, "packageExclude", packageExclude, false);
        } catch (Exception ex) {
            // on failure the parameters added so far are still returned
        }
        return list;
    }
}
