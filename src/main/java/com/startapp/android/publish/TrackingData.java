/*
 * A value object for one ad's tracking: package and attempt are fixed at construction, while url,
 * shown and presence change as the ad is handled.
 */
package com.startapp.android.publish;

/**
 * Tracking data of one listed ad: its tracking url, its package, the load attempt, whether it was
 * shown and whether its app is already installed.
 */
public class TrackingData {

	private String url;
	private final String packageName;
	private final int attempt;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean shown = false;
	private boolean presence = false;

	public TrackingData(String url, String packageName, int attempt) {
		this.url = url;
		this.packageName = packageName;
		this.attempt = attempt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public boolean hasPresence() {
		return presence;
	}

	public void setPresence(boolean presence) {
		this.presence = presence;
	}

	@Override
	public String toString() {
		// Includes every field, so a logged instance shows its full state.
		return "TrackingData [url=" + url + ", packageName=" + packageName + ", attempt=" + attempt + ", shown=" + shown
				+ ", presence=" + presence + "]";
	}
}
