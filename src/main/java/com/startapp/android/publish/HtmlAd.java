/*
 * Loads through HtmlAdTask and, once the ad is READY, opens AppWallActivity on exit.html.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.content.Intent;

import unnamed.AdPreferences2;
import unnamed.HtmlAdTask;

/**
 * The full-screen HTML ad: loaded into the file exit.html, shown by AppWallActivity from it.
 */
public class HtmlAd extends BaseHtmlAd {

	public HtmlAd(Context context) {
		super(context);
	}

	@Override
	protected void loadAd(AdPreferences2 adPreferences, AdEventListener adListener) {
		new HtmlAdTask(context, this, adPreferences, adListener).execute();
	}

	/**
	 * Returns false, showing nothing, until the ad is ready.
	 */
	public boolean show() {
		if (!isReady()) {
			return false;
		}
		Intent i = new Intent(context, AppWallActivity.class);
		// The context may not be an Activity, and starting an activity from any other context
		// requires FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The page to show is passed by file name under the "fileUrl" extra.
		i.putExtra("fileUrl", "exit.html");
		context.startActivity(i);
		return true;
	}
}
