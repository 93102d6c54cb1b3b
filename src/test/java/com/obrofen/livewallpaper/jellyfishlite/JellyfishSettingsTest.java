/*
 * Drives the JellyfishSettings screen as a user would, tapping rows and picking list entries in
 * their dialogs, and checks that the choices land in the default SharedPreferences and reach a
 * renderer. One test runs the real wallpaper engine and waits for swapped frames through
 * JellyfishWallpaperServiceTest.awaitFrames; the others work on the preferences and a renderer
 * built by hand. Rows are found through the screen's root adapter, so a preference must sit on the
 * root screen to be tapped.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Fields;

@RunWith(RobolectricTestRunner.class)
public class JellyfishSettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@SuppressWarnings("deprecation")
	private static PreferenceScreen open() {
		return Robolectric.buildActivity(JellyfishSettings.class).setup().get().getPreferenceScreen();
	}

	/** Taps the row of the given preference, as a user would. */
	@SuppressWarnings("deprecation")
	private static void tap(PreferenceScreen screen, String key) {
		ListAdapter rows = screen.getRootAdapter();
		// A linear search by key; clicking the matching position is what toggles a checkbox or
		// opens a list's dialog.
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, 0);
				return;
			}
		}
		// Reached only when no row of the root screen has the key.
		fail("no row " + key);
	}

	/** Taps a list's row, then the entry with the given value in its dialog. */
	private static void choose(PreferenceScreen screen, String key, String value) {
		tap(screen, key);
		ListPreference list = (ListPreference) screen.findPreference(key);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// findIndexOfValue turns a value such as "10" into that entry's position in the dialog's
		// list.
		dialog.getListView().performItemClick(null, list.findIndexOfValue(value), 0);
		// Robolectric leaves the dialog up; its dismissal is what hands the choice to the list.
		list.onDismiss(dialog);
	}

	@Test
	public void choicesReachTheRunningWallpaperOnItsNextSurface() throws Exception {
		// Takes the engine through create, surface created, surface changed and visible, as a host
		// would, and waits two frames so its GL thread has built the renderer.
		WallpaperService.Engine engine = Robolectric.setupService(JellyfishWallpaperService.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 800, 1200);
		engine.onVisibilityChanged(true);
		JellyfishWallpaperServiceTest.awaitFrames(2);
		JellyfishRenderer renderer = Fields.get(Fields.get(engine, "glThread"), "renderer");

		// The engine is hidden while the settings change and shown again afterwards; three frames
		// are then awaited before the renderer's fields are read.
		engine.onVisibilityChanged(false);
		PreferenceScreen screen = open();
		tap(screen, "planktonCheckBox");
		choose(screen, "jellyfishNumber", "10");
		tap(screen, "showInPointsCheckBox");
		engine.onVisibilityChanged(true);
		JellyfishWallpaperServiceTest.awaitFrames(3);

		assertTrue((Boolean) Fields.get(renderer, "drawPlankton"));
		// 30 is the default plankton count, since only the plankton checkbox was tapped.
		assertEquals(30, ((Object[]) Fields.get(renderer, "planktons")).length);
		assertEquals(10, (int) Fields.get(renderer, "jellyfishCount"));
		assertTrue((Boolean) Fields.get(renderer, "showInPoints"));
		engine.onDestroy();
	}

	/**
	 * List values are strings, yet they are read back with getInt, so they are expected stored as
	 * ints; a reopened screen is then expected to show "2" again.
	 */
	@Test
	public void listsStoreIntsAndShowThemAgain() {
		PreferenceScreen screen = open();
		choose(screen, "raySpeed", "4");
		choose(screen, "shaderTypeList", "2");

		assertEquals(4, prefs.getInt("raySpeed", 0));
		assertEquals(2, prefs.getInt("shaderTypeList", 0));
		ListPreference shader = (ListPreference) open().findPreference("shaderTypeList");
		assertEquals("2", shader.getValue());
	}

	/**
	 * With rays off, rayProgram is expected to stay 0; after the preference change,
	 * loadPreferences and a second onSurfaceCreated are expected to build the ray shader and a
	 * pool of 40.
	 */
	@Test
	public void aLayerTurnedOnLaterLoadsItsShader() {
		JellyfishRenderer renderer = new JellyfishRenderer(context);
		renderer.onSurfaceCreated(null, null);
		assertEquals(0, (int) Fields.get(renderer, "rayProgram"));

		prefs.edit().putBoolean("rayCheckBox", true).putInt("rayNumber", 40).commit();
		// loadPreferences is static and runs before the surface callback, so that callback sees
		// the new values.
		JellyfishRenderer.loadPreferences();
		renderer.onSurfaceCreated(null, null);

		assertNotEquals(0, (int) Fields.get(renderer, "rayProgram"));
		assertEquals(40, ((Object[]) Fields.get(renderer, "rays")).length);
	}
}
