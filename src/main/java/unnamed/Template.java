/*
 * Holds an offer-wall item's styling and moves it between three forms: a server JSON object read
 * by parseJson, preference entries staged on an Editor by save, and a new instance read back from
 * SharedPreferences by load. Every stored key starts with the template's name, so several
 * templates share one preferences file without clashing. The field initialisers are the fallbacks
 * for both parseJson and load, so a key missing from the JSON or the preferences leaves the
 * default in place. save only stages writes; the caller must commit or apply the editor.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The look of an offer-wall item, served by name. Stored in the preferences under
 * "name.field" keys; a field never stored reads as its default.
 */
public class Template {
	/**
	 * Must be set before save, since it prefixes every key that save writes and load reads.
	 */
	private String name = null;
	private int textDecoration = 0;
	private int allowedStyles = 0;
	private Integer textColor = OfferWallPreferences.defaultItemTextColor;
	private Integer textSize = OfferWallPreferences.defaultItemTextSize;
	/**
	 * Colour sets are kept as one string each in the preferences, written with AdUtils.setToString
	 * and read back with AdUtils.stringToSet.
	 */
	private Set<String> descriptionColor = new HashSet<String>();
	private Integer backgroundColor = 0xff212121;
	private Integer highlightColor = 0xff1E1E1E;
	private Set<String> lineColor = new HashSet<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTextDecoration() {
		return textDecoration;
	}

	public int getAllowedStyles() {
		return allowedStyles;
	}

	public Integer getTextColor() {
		return textColor;
	}

	public Integer getTextSize() {
		return textSize;
	}

	public Set<String> getDescriptionColor() {
		return descriptionColor;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public Integer getHighlightColor() {
		return highlightColor;
	}

	public Set<String> getLineColor() {
		return lineColor;
	}

	/**
	 * Missing keys keep the current values.
	 */
	public void parseJson(JSONObject jObject) {
		name = jObject.optString("name", name);
		textDecoration = jObject.optInt("textDecoration", textDecoration);
		allowedStyles = jObject.optInt("allowedStyles", allowedStyles);
		// optInt takes an int fallback, so the current Integer is unboxed here; these Integer
		// fields must stay non-null for parseJson to run.
		textColor = jObject.optInt("textColor", textColor);
		textSize = jObject.optInt("textSize", textSize);
		// The current set is handed over as the fallback for when the JSON has no such array.
		descriptionColor = AdUtils.jsonArrayToSet(jObject.optJSONArray("descriptionColor"), descriptionColor);
		backgroundColor = jObject.optInt("backgroundColor", backgroundColor);
		highlightColor = jObject.optInt("highlightColor", highlightColor);
		lineColor = AdUtils.jsonArrayToSet(jObject.optJSONArray("lineColor"), lineColor);
	}

	/**
	 * Keys are the name plus a field suffix, e.g. a template named "dark" writes "dark.textColor";
	 * load must read back the same suffixes.
	 */
	public void save(SharedPreferences.Editor e) {
		e.putInt(name + ".textDecoration", textDecoration);
		e.putInt(name + ".allowedStyles", allowedStyles);
		e.putInt(name + ".textColor", textColor);
		e.putInt(name + ".textSize", textSize);
		e.putString(name + ".descriptionColor", AdUtils.setToString(descriptionColor));
		e.putInt(name + ".backgroundColor", backgroundColor);
		e.putInt(name + ".highlightColor", highlightColor);
		e.putString(name + ".lineColor", AdUtils.setToString(lineColor));
	}

	/**
	 * Starts from a new instance so any key never saved falls back to the field initialisers; the
	 * set defaults go through setToString so that stringToSet reads a default the same way as a
	 * stored value.
	 */
	public static Template load(String name, SharedPreferences prefs) {
		Template t = new Template();
		t.name = name;
		t.textDecoration = prefs.getInt(name + ".textDecoration", t.textDecoration);
		t.allowedStyles = prefs.getInt(name + ".allowedStyles", t.allowedStyles);
		t.textColor = prefs.getInt(name + ".textColor", t.textColor);
		t.textSize = prefs.getInt(name + ".textSize", t.textSize);
		t.descriptionColor = AdUtils.stringToSet(prefs.getString(name + ".descriptionColor", AdUtils.setToString(t.descriptionColor)));
		t.backgroundColor = prefs.getInt(name + ".backgroundColor", t.backgroundColor);
		t.highlightColor = prefs.getInt(name + ".highlightColor", t.highlightColor);
		t.lineColor = AdUtils.stringToSet(prefs.getString(name + ".lineColor", AdUtils.setToString(t.lineColor)));
		return t;
	}
}
