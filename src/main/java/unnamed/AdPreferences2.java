/*
 * Holds ad-targeting preferences that GetAdRequest3.loadPreferences copies into a request. Each
 * targeting field has a getter. The publisher and product ids have no getter here and appear only
 * in toString.
 */
package unnamed;

import java.util.Set;

public class AdPreferences2 {

    /**
     * Where an ad is to be shown. GetAdRequest3 sends the constant's name() as the "placement"
     * parameter.
     */
    public enum Placement {
        INAPP_OFFER_WALL,
        INAPP_FULL_SCREEN,
        CALLFLAKES,
        INAPP_BANNER,
        DEVICE_PAGE
    }

    private String publisherId;

    private String productId;

    private boolean testMode = false;

    private String gender = null;

    /**
     * Zero is the default.
     */
    private int age = 0;

    private String keywords = null;

    private Set<String> categories = null;

    private Set<String> categoriesExclude = null;

    public boolean isTestMode() {
        return testMode;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getKeywords() {
        return keywords;
    }

    public Set<String> getCategories() {
        return categories;
    }

    public Set<String> getCategoriesExclude() {
        return categoriesExclude;
    }

    @Override
    public String toString() {
        return "AdPreferences [publisherId=" + publisherId + ", productId=" + productId + ", testMode=" + testMode + ", gender=" + gender
                + ", age=" + age + ", keywords=" + keywords + ", categories=" + categories + ", categoriesExclude=" + categoriesExclude + "]";
    }

}
