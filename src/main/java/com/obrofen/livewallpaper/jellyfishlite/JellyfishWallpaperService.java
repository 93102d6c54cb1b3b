/*
 * Hosts the jellyfish scene as a GL live wallpaper, and each engine gives a new JellyfishRenderer
 * to its GL thread. It steers the scene only through static fields of JellyfishRenderer: touch
 * goes through a GestureDetector, home-screen scrolling writes spinAngle, and a change to any
 * default shared preference calls loadPreferences. Those fields are written from the engine's
 * callbacks while the renderer runs on its own GL thread.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import unnamed.GLWallpaperService;

/**
 * The live wallpaper: a JellyfishRenderer on the engine's GL thread. Scrolling the home screen
 * spins the scene, a one-finger drag turns it, a double tap puts the camera back, and a changed
 * setting is read into the scene's tuning for the next surface.
 */
public class JellyfishWallpaperService extends GLWallpaperService {

	// Turn of the view, in degrees, for each pixel dragged
	private static final float DEGREES_PER_PIXEL = 0.25f;

	@Override
	public Engine onCreateEngine() {
		return new JellyfishEngine();
	}

	class JellyfishEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private GestureDetector gestures;
		private SharedPreferences prefs;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// setRenderer must run here, before any surface or visibility callback, because
			// GLEngine forwards those to the GL thread it creates.
			setRenderer(new JellyfishRenderer(JellyfishWallpaperService.this));
			setTouchEventsEnabled(true);
			gestures = new GestureDetector(JellyfishWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// Only one-finger drags turn the view; with more pointers the scroll is still
					// consumed. distanceX is the previous x minus the current x, so a 40-pixel
					// drag to the left gives distanceX 40 and changes yaw by -10 degrees.
					if (e2.getPointerCount() == 1) {
						JellyfishRenderer.yawAngle -= distanceX * DEGREES_PER_PIXEL;
						JellyfishRenderer.pitchAngle -= distanceY * DEGREES_PER_PIXEL;
					}
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Only raises the flag; the camera is put back wherever JellyfishRenderer
					// checks it.
					JellyfishRenderer.resetRequested = true;
					return true;
				}
			});
			prefs = PreferenceManager.getDefaultSharedPreferences(JellyfishWallpaperService.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			gestures.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// The offset runs from 0 to 1 across the home screens, which the renderer reads as half
			// turns.
			JellyfishRenderer.spinAngle = xOffset;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Reloads every setting, whichever key changed.
			JellyfishRenderer.loadPreferences();
		}

		@Override
		public void onDestroy() {
			// Unregistering first stops later preference changes from calling loadPreferences for
			// an engine that is gone.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}
	}
}
