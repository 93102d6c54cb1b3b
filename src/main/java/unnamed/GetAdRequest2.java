/*
 * Collects ad-targeting fields, mostly copied from an AdPreferences2 by populate, and turns them
 * into the AdParam list sent with the request. getParameters extends whatever list the parent
 * class returns. populate or the setters must run before getParameters for their values to appear.
 * Fields left unset go out at their defaults, such as 0 for age and 1 for adsNumber.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GetAdRequest2 extends ParameterizedRequest {
	
	private AdPreferences2.Placement placement;
	private boolean testMode;
	private double longitude = 0;
	private double latitude = 0;
	private String gender;
	private int age;
	private String keywords;
	private String template;
	private int adsNumber = 1;
	private Set<String> categories = null;
	private Set<String> categoriesExclude = null;
	private Set<String> packageExclude= null;
	
	public void setAdsNumber(int number){
		this.adsNumber = number;
	}
	
	public void setPackageExclude(Set<String> packageExclude){
		this.packageExclude = packageExclude;
	}
	
	@Override
	public String toString() {
		return "GetAdRequest [placement=" + placement + ", testMode=" + testMode + ", longitude=" + longitude + ", latitude=" + latitude + ", gender=" + gender + ", age=" + age + ", keywords=" + keywords + ", template=" + template + ", adsNumber=" + adsNumber + ", categories="+ categories + ", categoriesExclude=" + categoriesExclude +"packageExclude"+packageExclude+"]";
	}

	/**
	 * Placement comes from the argument rather than from the preferences object, and adsNumber,
	 * template and packageExclude are left untouched here.
	 */
	public void populate(AdPreferences2 Ad, AdPreferences2.Placement placement){
		this.placement = placement;
		age = Ad.getAge();
		gender = Ad.getGender();
		keywords = Ad.getKeywords();
		testMode = Ad.isTestMode();
		categories = Ad.getCategories();
		categoriesExclude = Ad.getCategoriesExclude();
	}
	
	@Override
	public List<AdParam> getParameters() {
		// The parent may return null, in which case a fresh list is started.
		List<AdParam> parameters = super.getParameters();
		if (parameters==null){
			parameters = new ArrayList<AdParam>();
		}		
		try {
			// placement is the only parameter passed with true as the last argument. A null
			// placement throws here, and because every call sits in one try, an exception at any
			// step ends the additions and the list built so far is returned.
			AdUtils.addParameter(parameters,"placement", placement.name(), true);
			AdUtils.addParameter(parameters,"testMode", Boolean.toString(testMode), false);
			AdUtils.addParameter(parameters,"longitude", Double.toString(longitude), false);
			AdUtils.addParameter(parameters,"latitude", Double.toString(latitude), false);
			AdUtils.addParameter(parameters,"gender", gender, false);
			AdUtils.addParameter(parameters,"age", Integer.toString(age), false);
			AdUtils.addParameter(parameters,"keywords", keywords, false );
			AdUtils.addParameter(parameters,"template", template, false );
			AdUtils.addParameter(parameters,"adsNumber", Integer.toString(adsNumber), false);
			AdUtils.addParameter(parameters,"category", categories, false);
			AdUtils.addParameter(parameters,"categoryExclude", categoriesExclude, false);
			AdUtils.addParameter(parameters,"packageExclude", packageExclude, false);
		} catch (Exception e){
			
		}
		
		return parameters;
	}

	
}
