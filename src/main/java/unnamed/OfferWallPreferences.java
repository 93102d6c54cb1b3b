/*
 * Process-wide singleton holding offer-wall display settings. saveSettings writes a parsed
 * WallMetaDataResponse into a private SharedPreferences file once per process. Each getter reads
 * its value from that file on first use, falling back to a built-in default, then caches it in a
 * field. Item-style values come from a Template loaded under the name "itemStyle", and named
 * templates are cached in a map, which saveSettings replaces with the response's own map.
 * WallMetaDataResponse also uses the defaults declared here when JSON keys are absent, so saved
 * and unsaved values agree.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public enum OfferWallPreferences {
	INSTANCE;

	/**
	 * These defaults are shared with WallMetaDataResponse.parseJson; changing one changes both
	 * what is parsed and what the getters return before any save.
	 */
	public static final Integer defaultTitleTextSize = 18;
	public static final Integer defaultTitleTextColor = 0xffffffff;
	public static final Set<String> defaultTitleTextDecoration = new HashSet<String>(Arrays.asList(new String[] { "BOLD" }));
	public static final Integer defaultTitleLineColor = 0xff000000;

	public static final Integer defaultItemTextSize = 18;
	public static final Integer defaultItemTextColor = 0xffffffff;
	public static final Set<String> defaultItemTextDecoration = new HashSet<String>(Arrays.asList(new String[] { "BOLD" }));

	public static final Integer defaultItemDescriptionSize = 14;
	public static final Integer defaultItemDescriptionColor = 0xffffffff;
	public static final Set<String> defaultItemDescriptionDecoration = new HashSet<String>();

	public static final Integer defaultPoweredByBackgroundColor = 0xff1E1E1E;
	public static final Integer defaultPoweredByTextColor = 0xffffffff;

	/**
	 * Cache fields: null means not read yet. The matching getter fills the field from preferences
	 * once and returns it from then on, so later preference changes are not seen.
	 */
	private Integer probability3D = null;
	private Integer fullpageOfferWallProbability = null;
	private Integer homeProbability3D = null;
	private Integer backgroundGradientTop = null;
	private Integer backgroundGradientBottom = null;
	private Integer maxAds = null;
	private Integer titleBackgroundColor = null;
	private String titleContent = null;
	private Integer titleTextSize = null;
	private Integer titleTextColor = null;
	private Set<String> titleTextDecoration = null;
	private Integer titleLineColor = null;
	private Template itemStyle = null;
	private BannerOptions bannerOptions = null;
	/**
	 * Keyed by template name; saveSettings swaps in the response's own map instead of copying it.
	 */
	private HashMap<String, Template> templates = new HashMap<String, Template>();
	private Integer poweredByBackgroundColor = null;
	private Integer poweredByTextColor = null;

	/**
	 * Set only at the end of saveSettings, and read and written under the object's monitor.
	 */
	private boolean initialized = false;

	/**
	 * The response must already be parsed, because putInt unboxes its Integer getters and
	 * WallMetaDataResponse.parseJson gives each of them a value. Only the first call per process
	 * writes anything; later calls return at once even if the response differs.
	 */
	public synchronized void saveSettings(Context context, WallMetaDataResponse response) {
		if (!isInitialized()) {
			// Every read and write in this class uses this same file name in private mode, which
			// is what ties the getters to what is saved here.
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sPref.edit();

			e.putInt("probability3D", response.getProbability3D());
			e.putInt("homeProbability3D", response.getHomeProbability3D());
			e.putInt("fullpageOfferWallProbability", response.getFullpageOfferWallProbability());
			e.putInt("backgroundGradientTop", response.getBackgroundGradientTop());
			e.putInt("backgroundGradientBottom", response.getBackgroundGradientBottom());
			e.putInt("maxAds", response.getMaxAds());
			e.putInt("titleBackgroundColor", response.getTitleBackgroundColor());
			e.putString("titleContent", response.getTitleContent());

			e.putInt("titleTextColor", response.getTitleTextColor());
			e.putInt("titleTextSize", response.getTitleTextSize());
			e.putString("titleTextDecoration", AdUtils.setToString(response.getTitleTextDecoration()));
			e.putInt("titleLineColor", response.getTitleLineColor());

			// Kept in memory as well as written, so the item getters use it without a reload; the
			// name set here matches the one loadItemStyle passes to Template.load.
			itemStyle = response.getItemStyle();
			itemStyle.setName("itemStyle");
			itemStyle.save(e);

			// Each template writes its own entries into the same editor, so all settings land in
			// one commit.
			templates = response.getTemplates();
			for (Template template : templates.values()) {
				template.save(e);
			}

			e.putInt("poweredByBackgroundColor", response.getPoweredByBackgroundColor());
			e.putInt("poweredByTextColor", response.getPoweredByTextColor());

			bannerOptions = response.getBannerOptions();
			bannerOptions.save(e);

			// commit writes the batch synchronously before initialized is set, so a getter reading
			// the file for the first time afterwards sees the saved values.
			e.commit();

			initialized = true;
		}
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * On first call it reads the saved value, or 50 when none was saved, and caches it. The other
	 * scalar getters below follow the same read-once pattern with their own keys and defaults.
	 */
	public int getFullpageOfferWallProbability(Context context) {
		if (fullpageOfferWallProbability == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			fullpageOfferWallProbability = sPref.getInt("fullpageOfferWallProbability", 50);
		}
		return fullpageOfferWallProbability;
	}

	public int getProbability3D(Context context) {
		if (probability3D == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			probability3D = sPref.getInt("probability3D", 80);
		}
		return probability3D;
	}

	public int getBackgroundGradientTop(Context context) {
		if (backgroundGradientTop == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			backgroundGradientTop = sPref.getInt("backgroundGradientTop", 0xff212121);
		}
		return backgroundGradientTop;
	}

	/**
	 * A cache hit returns the stored template. On a miss it loads the template by name from
	 * preferences and caches it under the name the loaded template reports. A null load is not
	 * cached, so every later call for that name reads the file again.
	 */
	public Template getTemplate(Context context, String name) {
		Template t = null;
		if (!templates.containsKey(name)) {
			t = Template.load(name, context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE));
			if (t != null) {
				templates.put(t.getName(), t);
			}
		} else {
			t = templates.get(name);
		}
		return t;
	}

	public int getBackgroundGradientBottom(Context context) {
		if (backgroundGradientBottom == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			backgroundGradientBottom = sPref.getInt("backgroundGradientBottom", 0xff212121);
		}
		return backgroundGradientBottom;
	}

	public int getMaxAds(Context context) {
		if (maxAds == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			maxAds = sPref.getInt("maxAds", 10);
		}
		return maxAds;
	}

	public Integer getTitleBackgroundColor(Context context) {
		if (titleBackgroundColor == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			titleBackgroundColor = sPref.getInt("titleBackgroundColor", 0xff1E1E1E);
		}
		return titleBackgroundColor;
	}

	public String getTitleContent(Context context) {
		if (titleContent == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			titleContent = sPref.getString("titleContent", "Free Apps of the day");
		}
		return titleContent;
	}

	public Integer getTitleTextSize(Context context) {
		if (titleTextSize == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			titleTextSize = sPref.getInt("titleTextSize", defaultTitleTextSize);
		}
		return titleTextSize;
	}

	public Integer getTitleTextColor(Context context) {
		if (titleTextColor == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			titleTextColor = sPref.getInt("titleTextColor", defaultTitleTextColor);
		}
		return titleTextColor;
	}

	public Set<String> getTitleTextDecoration(Context context) {
		if (titleTextDecoration == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			// The set is stored as one string, and the default set is converted to that same
			// string form so both paths go through stringToSet.
			titleTextDecoration = AdUtils.stringToSet(sPref.getString("titleTextDecoration", AdUtils.setToString(defaultTitleTextDecoration)));
		}
		return titleTextDecoration;
	}

	public Integer getTitleLineColor(Context context) {
		if (titleLineColor == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			titleLineColor = sPref.getInt("titleLineColor", defaultTitleLineColor);
		}
		return titleLineColor;
	}

	/**
	 * Loads only once. Every item getter calls this first, so itemStyle is read from preferences
	 * unless saveSettings already set it.
	 */
	private void loadItemStyle(Context context) {
		if (itemStyle == null) {
			itemStyle = Template.load("itemStyle", context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE));
		}
	}

	public int getItemTextDecoration(Context context) {
		loadItemStyle(context);
		return itemStyle.getTextDecoration();
	}

	public int getItemAllowedStyles(Context context) {
		loadItemStyle(context);
		return itemStyle.getAllowedStyles();
	}

	public Integer getItemTextColor(Context context) {
		loadItemStyle(context);
		return itemStyle.getTextColor();
	}

	public Integer getItemTextSize(Context context) {
		loadItemStyle(context);
		return itemStyle.getTextSize();
	}

	public Set<String> getItemDescriptionColor(Context context) {
		loadItemStyle(context);
		return itemStyle.getDescriptionColor();
	}

	public Integer getItemBackgroundColor(Context context) {
		loadItemStyle(context);
		return itemStyle.getBackgroundColor();
	}

	public Integer getItemHighlightColor(Context context) {
		loadItemStyle(context);
		return itemStyle.getHighlightColor();
	}

	public Set<String> getItemLineColor(Context context) {
		loadItemStyle(context);
		return itemStyle.getLineColor();
	}

	public Integer getPoweredByBackgroundColor(Context context) {
		if (poweredByBackgroundColor == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			poweredByBackgroundColor = sPref.getInt("poweredByBackgroundColor", defaultPoweredByBackgroundColor);
		}
		return poweredByBackgroundColor;
	}

	public Integer getPoweredByTextColor(Context context) {
		if (poweredByTextColor == null) {
			SharedPreferences sPref = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
			poweredByTextColor = sPref.getInt("poweredByTextColor", defaultPoweredByTextColor);
		}
		return poweredByTextColor;
	}
}
