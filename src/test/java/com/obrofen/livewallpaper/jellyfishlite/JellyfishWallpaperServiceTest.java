/*
 * Runs JellyfishWallpaperService end to end under Robolectric: before each test an engine is
 * created and taken through create, surface created, surface changed to 800 x 1200 and visible,
 * after which its GL thread draws through StandInEgl. Progress is measured with
 * StandInEgl.framesSwapped, which awaitFrames polls; JellyfishSettingsTest reuses that helper.
 * stop destroys the engine only while its GL thread is still alive, so a test that already
 * destroyed it is not destroyed twice.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import static org.junit.Assert.*;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.StandInEgl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Fields;

/**
 * The wallpaper as the host runs it: bound, its engine driven, drawing through GLThread and the
 * stand-in EGL.
 */
@RunWith(RobolectricTestRunner.class)
public class JellyfishWallpaperServiceTest {

	private WallpaperService.Engine engine;
	private SurfaceHolder holder;

	@Before
	public void start() {
		// These statics are shared with JellyfishRendererTest, so they are zeroed before the
		// engine starts drawing.
		JellyfishRenderer.spinAngle = JellyfishRenderer.yawAngle = JellyfishRenderer.pitchAngle = 0;
		JellyfishRenderer.resetRequested = false;
		engine = Robolectric.setupService(JellyfishWallpaperService.class).onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 800, 1200);
		engine.onVisibilityChanged(true);
	}

	@After
	public void stop() {
		Thread glThread = Fields.get(engine, "glThread");
		if (glThread.isAlive()) {
			engine.onDestroy();
		}
	}

	/**
	 * Counts from the current total, so it works mid-test, e.g. with 7 swapped and frames 3 it
	 * waits for 10; it polls every 5 ms for at most 20 s, then fails if the target was not
	 * reached.
	 */
	static void awaitFrames(int frames) throws InterruptedException {
		int target = StandInEgl.framesSwapped + frames;
		long end = System.currentTimeMillis() + 20000;
		while (StandInEgl.framesSwapped < target && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue("frames drawn", StandInEgl.framesSwapped >= target);
	}

	@Test
	public void drawsMovingJellyfishUntilHiddenAndEndsItsThreadOnDestroy() throws Exception {
		awaitFrames(3);
		Thread glThread = Fields.get(engine, "glThread");
		JellyfishRenderer renderer = Fields.get(glThread, "renderer");
		assertEquals(2, StandInEgl.contextClientVersion);
		assertEquals(3, (int) Fields.get(renderer, "jellyfishCount"));
		Object[] jellyfishes = Fields.get(renderer, "jellyfishes");
		float[] position = Fields.get(jellyfishes[0], "position");
		// The three coordinates are summed into one number to compare; the array belongs to the
		// jellyfish, so three more frames are expected to change the sum.
		float before = position[0] + position[1] + position[2];
		awaitFrames(3);
		assertNotEquals(before, position[0] + position[1] + position[2], 0);

		// After hiding, 100 ms lets any frame already under way finish; the count is then expected
		// to stay fixed for 200 ms more.
		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		int paused = StandInEgl.framesSwapped;
		Thread.sleep(200);
		assertEquals(paused, StandInEgl.framesSwapped);

		// onDestroy is expected to have ended the GL thread by the time it returns, since isAlive
		// is checked straight after.
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		assertFalse(glThread.isAlive());
	}

	private MotionEvent touch(long downTime, long time, int action, float x, float y) {
		return MotionEvent.obtain(downTime, time, action, x, y, 0);
	}

	@Test
	public void scrollingDraggingAndDoubleTappingMoveTheView() throws Exception {
		// An xOffset of 0.5 is expected to land in spinAngle unchanged.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -400, 0);
		assertEquals(0.5f, JellyfishRenderer.spinAngle, 0);

		long t = SystemClock.uptimeMillis();
		// A drag of 200 pixels right and 80 down is expected to give positive yaw and pitch.
		engine.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
		engine.onTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 200, 140));
		engine.onTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, 300, 180));
		engine.onTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 300, 180));
		assertTrue(JellyfishRenderer.yawAngle > 0);
		assertTrue(JellyfishRenderer.pitchAngle > 0);

		// The taps start a second after the drag, so they are not read as part of it; the two
		// downs are 150 ms apart.
		t += 1000;
		engine.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 300, 300));
		engine.onTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 300, 300));
		engine.onTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 300, 300));
		engine.onTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 300, 300));
		// Two frames let the renderer act on the double tap: spin and yaw are expected back at 0
		// and resetRequested cleared.
		awaitFrames(2);
		assertEquals(0, JellyfishRenderer.spinAngle, 0);
		assertEquals(0, JellyfishRenderer.yawAngle, 0);
		assertFalse(JellyfishRenderer.resetRequested);
	}
}
