package com.obrofen.livewallpaper.jellyfishlite;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obrofen.livewallpaper.jellyfishlite.JellyfishConfig.Tuning;

import java.util.Arrays;

import javax.microedition.khronos.egl.StandInEgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Fields;

/**
 * Stand-in for the Android home screen, the wallpaper's host: binds JellyfishWallpaperService under
 * Robolectric (drawing through the stand-in EGL), gives its engine a surface of -Dwidth x -Dheight
 * (1080 x 1920 by default), lets it draw, scrolls and drags it, then hides and destroys it, and
 * prints what the renderer did. Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	private JellyfishRenderer renderer;

	private void frames(int n) throws InterruptedException {
		int target = StandInEgl.framesSwapped + n;
		while (StandInEgl.framesSwapped < target) {
			Thread.sleep(5);
		}
	}

	private void report(String when) {
		Object[] jellyfishes = Fields.get(renderer, "jellyfishes");
		System.out.println(when + ": " + StandInEgl.framesSwapped + " frames drawn");
		for (int i = 0; i < Math.min(2, jellyfishes.length); i++) {
			System.out.println("  jellyfish " + i + " at " + Arrays.toString((float[]) Fields.get(jellyfishes[i], "position")));
		}
	}

	@Test
	public void run() throws Exception {
		int width = Integer.getInteger("width", 1080);
		int height = Integer.getInteger("height", 1920);
		WallpaperService.Engine engine = Robolectric.setupService(JellyfishWallpaperService.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
		engine.onVisibilityChanged(true);
		Thread glThread = Fields.get(engine, "glThread");
		renderer = Fields.get(glThread, "renderer");

		frames(1);
		System.out.println("surface " + width + " x " + height + ", spread " + Arrays.toString(Tuning.spreadVector)
				+ ", OpenGL ES " + StandInEgl.contextClientVersion);
		System.out.println("pools: " + Fields.get(renderer, "jellyfishCount") + " jellyfish, "
				+ Fields.get(renderer, "planktonCount") + " plankton, " + Fields.get(renderer, "rayCount") + " rays");
		report("start");
		frames(60);
		report("later");

		// A single call jumps straight to offset 0.75 with a step of 0.25, which is pixel offset
		// -810 on a 1080-wide surface. A home screen sends a run of intermediate offsets as the
		// user swipes.
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -width * 3 / 4, 0);
		long t = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 260, 560, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 260, 560, 0));
		frames(10);
		System.out.println("scrolled to 0.75: spin " + JellyfishRenderer.spinAngle + " half turns; dragged: yaw "
				+ JellyfishRenderer.yawAngle + ", pitch " + JellyfishRenderer.pitchAngle + " degrees");

		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		System.out.println("hidden and destroyed: GL thread " + (glThread.isAlive() ? "still running" : "ended"));
	}
}
