/*
 * Builds the screen from R.xml.settings; its preferences write to the default shared preferences,
 * which the wallpaper engine listens to.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen; the running wallpaper reads each change on its next surface.
 */
public class JellyfishSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.settings);
	}
}
