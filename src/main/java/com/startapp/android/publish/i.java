package com.startapp.android.publish;

/**
 * Tracking data of one listed ad: its tracking url, its package, the load attempt, whether it was
 * shown and whether its app is already installed.
 */
public class i {

	private String url;
	private final String packageName;
	private final int attempt;
	private boolean shown = false;
	private boolean presence = false;

	public i(String url, String packageName, int attempt) {
		this.url = url;
		this.packageName = packageName;
		this.attempt = attempt;
	}

	public String a() {
		return url;
	}

	public void a(String url) {
		this.url = url;
	}

	public boolean a_3() {
		return shown;
	}

	public void a(boolean shown) {
		this.shown = shown;
	}

	public boolean b_3() {
		return presence;
	}

	public void b(boolean presence) {
		this.presence = presence;
	}

	@Override
	public String toString() {
		return "TrackingData [url=" + url + ", packageName=" + packageName + ", attempt=" + attempt + ", shown=" + shown
				+ ", presence=" + presence + "]";
	}
}
