/*
 * Tests EglHelper and the default EGL factories against StandInEgl: a helper can be started again
 * after finish and still create a surface, and DefaultEglSurfaceFactory returns null at once when
 * creating the window surface throws.
 */
package unnamed;

import static org.junit.Assert.*;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.egl.StandInEgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper's EGL set-up, with the parts GLWallpaperService hands its GL thread. */
@RunWith(RobolectricTestRunner.class)
public class EglHelperTest {

	/**
	 * A SurfaceView's holder serves as the window the surface is created for.
	 */
	private final SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();

	@Test
	public void startsAgainAfterFinishingAndAWindowThatCannotTakeASurfaceFailsAtOnce() throws Exception {
		EglHelper egl = new EglHelper(new BaseConfigChooser.SimpleConfigChooser(true), new DefaultEglContextFactory(),
				new DefaultEglSurfaceFactory(), null);
		// Start, finish, start again, then create and destroy a surface: whatever finish leaves
		// behind must not block the second start.
		egl.start();
		egl.finish();
		egl.start();
		assertNotNull(egl.createSurface(holder));
		egl.destroySurface();
		egl.finish();

		// A StandInEgl whose window-surface call throws, as when the window has gone away.
		StandInEgl goneWindow = new StandInEgl() {
			@Override
			public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attribs) {
				throw new IllegalArgumentException("the window is gone");
			}
		};
		// Runs on its own daemon thread and is awaited for 5 s, so a factory that hung fails the
		// test without keeping the JVM alive.
		FutureTask<EGLSurface> creating = new FutureTask<>(
				() -> new DefaultEglSurfaceFactory().createSurface(goneWindow, null, null, holder));
		Thread thread = new Thread(creating);
		thread.setDaemon(true);
		thread.start();
		assertNull(creating.get(5, TimeUnit.SECONDS));
	}
}
