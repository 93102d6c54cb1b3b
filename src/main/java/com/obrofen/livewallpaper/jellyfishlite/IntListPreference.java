/*
 * Stores a list choice as an int in the shared preferences, while ListPreference itself keeps
 * working with strings: writes parse the chosen entry value, and reads turn the stored int back
 * into text.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list whose chosen value is stored as an int, as JellyfishRenderer.loadPreferences reads it.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Every entry value must be a decimal integer; anything else makes parseInt throw
		// NumberFormatException.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// getPersistedInt needs a fallback, so a missing key is checked first and gets the
		// caller's default; when the key exists, the 0 is never used.
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return String.valueOf(getPersistedInt(0));
	}
}
