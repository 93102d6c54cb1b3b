/*
 * Holds the targeting options a caller passes with an ad load, plus the Placement values naming
 * where ads go. GetAdRequest.applyPreferences reads every getter and keeps what they return, so
 * the category sets are shared by reference.
 */
package unnamed;

import java.util.Set;

/**
 * For publisher to configure various ad options.
 * 
 */
public class AdPreferences {
	private boolean testMode;
	private String gender;
	private int age;
	private String keywords;
	private Set<String> categories;
	private Set<String> categoriesExclude;

	/**
	 * Null strings and sets are skipped when parameters are built, but age 0 is still sent as "0".
	 */
	public AdPreferences() {
		testMode = false;
		gender = null;
		age = 0;
		keywords = null;
		categories = null;
		categoriesExclude = null;
	}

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
		return "AdPreferences [testMode=" + testMode + ", gender=" + gender + ", age=" + age
				+ ", keywords=" + keywords + ", categories=" + categories + ", categoriesExclude="
				+ categoriesExclude + "]";
	}

	/** The different ad placements */
	public enum Placement {
		DEVICE_PAGE, DEVICE_SIDEBAR
	}
}
