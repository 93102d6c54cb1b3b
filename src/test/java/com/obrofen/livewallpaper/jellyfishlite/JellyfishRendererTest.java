/*
 * Robolectric tests of JellyfishRenderer that call its GL callbacks directly with null GL
 * arguments and read its private state through Fields. Each test builds its renderer with start(),
 * which runs onSurfaceCreated and then onSurfaceChanged, so preferences committed before start()
 * are the ones the renderer reads. The view angles and the reset flag are static on
 * JellyfishRenderer, so resetView clears them before every test. The tests cover the defaults
 * reaching Tuning, pool sizes, wrapping and clamping at the spread, the skeleton chain and the
 * view matrix.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obrofen.livewallpaper.jellyfishlite.JellyfishConfig.Tuning;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Fields;

/**
 * The rules the scene rests on, driven through the renderer's own GL callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class JellyfishRendererTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetView() {
		// This static camera state outlives a test in the same process; zeroing it keeps the
		// view-matrix assertions independent of test order.
		JellyfishRenderer.spinAngle = JellyfishRenderer.yawAngle = JellyfishRenderer.pitchAngle = 0;
		JellyfishRenderer.resetRequested = false;
	}

	/** A renderer on a 800 x 1200 surface: spread 20, 30, 20. */
	private JellyfishRenderer start() {
		JellyfishRenderer renderer = new JellyfishRenderer(context);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 1200);
		return renderer;
	}

	/**
	 * Returns the item's own position array rather than a copy of it, so writing into it moves the
	 * item before the next frame.
	 */
	private static float[] position(JellyfishRenderer renderer, String pool, int i) {
		Object[] items = Fields.get(renderer, pool);
		return Fields.get(items[i], "position");
	}

	/**
	 * No preferences are written first, so these are the defaults that start() leaves in the
	 * static Tuning.
	 */
	@Test
	public void defaultPreferencesReachTheTuningTheRendererReads() {
		start();

		assertTrue(Tuning.showJellyfish);
		assertEquals(3, Tuning.jellyfishCount);
		assertEquals(0.025f, Tuning.jellyfishSpeed, 1e-6);
		assertEquals(1.0f, Tuning.shaderType, 0);
		assertFalse(Tuning.showInPoints);
		assertFalse(Tuning.showPlankton);
		assertEquals(30, Tuning.planktonCount);
		assertEquals(0.03f, Tuning.planktonSpeed, 1e-6);
		assertFalse(Tuning.showRays);
		assertEquals(20, Tuning.rayCount);
		assertEquals(0.05f, Tuning.raySpeed, 1e-6);
	}

	/**
	 * Plankton and rays are switched on together with their counts; the jellyfish count needs no
	 * switch, since jellyfish show by default.
	 */
	@Test
	public void poolsTakeTheirSizesFromThePreferences() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("jellyfishNumber", 5)
				.putBoolean("planktonCheckBox", true).putInt("planktonNumber", 7)
				.putBoolean("rayCheckBox", true).putInt("rayNumber", 4).commit();
		JellyfishRenderer renderer = start();

		assertEquals(5, ((Object[]) Fields.get(renderer, "jellyfishes")).length);
		assertEquals(7, ((Object[]) Fields.get(renderer, "planktons")).length);
		assertEquals(4, ((Object[]) Fields.get(renderer, "rays")).length);
	}

	/**
	 * With spread 20, 30, 20: plankton at x 25 is past 20 and is expected one full width of 2 x 20
	 * back at -15, and y -35 is past -30 and is expected at 25; the ray is expected to move by 120
	 * in x; the jellyfish at 500, -500 is expected clamped to 20, -30.
	 */
	@Test
	public void particlesWrapAtTheSpreadAndJellyfishAreClampedToIt() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("jellyfishNumber", 1)
				.putBoolean("planktonCheckBox", true).putBoolean("rayCheckBox", true).commit();
		JellyfishRenderer renderer = start();
		float[] plankton = position(renderer, "planktons", 0);
		plankton[0] = 25;
		plankton[1] = -35;
		float[] ray = position(renderer, "rays", 0);
		ray[0] = 70;
		float[] jellyfish = position(renderer, "jellyfishes", 0);
		jellyfish[0] = 500;
		jellyfish[1] = -500;

		renderer.onDrawFrame(null);

		// Tolerances of 0.2 and 0.1 leave room for the item's own movement during the one frame
		// drawn.
		assertEquals(25 - 40, plankton[0], 0.2);
		assertEquals(-35 + 60, plankton[1], 0.2);
		assertEquals(70 - 120, ray[0], 0.2);
		assertEquals(20, jellyfish[0], 0.1);
		assertEquals(-30, jellyfish[1], 0.1);
		// The plankton shader's time is the clock's, in seconds of a 10^8 ms cycle.
		assertEquals(System.currentTimeMillis() % 100000000L / 1000L, (long) Fields.get(renderer, "timeMillis"), 1);
	}

	/**
	 * Pulls the body well away from where its chain hangs and draws 200 frames; the check is that
	 * every segment keeps its length, not where the chain ends up.
	 */
	@Test
	public void theSkeletonFollowsItsBody() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("jellyfishNumber", 1).commit();
		JellyfishRenderer renderer = start();
		Object jellyfish = ((Object[]) Fields.get(renderer, "jellyfishes"))[0];
		float[] body = Fields.get(jellyfish, "position");
		Object[] segments = Fields.get(jellyfish, "segments");
		// The body moves to the far side of the box from where the chain hangs.
		float[] lastJoint = Fields.get(segments[3], "point");
		// 15 and -15 stay inside the x spread of 20, so clamping does not move the body back.
		body[0] = lastJoint[0] > 0 ? -15 : 15;

		for (int frame = 0; frame < 200; frame++) {
			renderer.onDrawFrame(null);
		}

		// Each joint hangs from the one above it, the first from the body, at its segment's length.
		float[] above = body;
		for (Object segment : segments) {
			float[] joint = Fields.get(segment, "point");
			float length = Fields.get(segment, "length");
			assertEquals(length, VectorUtils.length(VectorUtils.subtract(joint, above)), 1);
			above = joint;
		}
	}

	/**
	 * viewMatrix is read once, so the test relies on the renderer writing into that same array
	 * each frame.
	 */
	@Test
	public void spinYawAndResetReachTheViewMatrix() {
		JellyfishRenderer renderer = start();
		float[] view = Fields.get(renderer, "viewMatrix");

		JellyfishRenderer.spinAngle = 0.5f;
		renderer.onDrawFrame(null);
		// view[0] is expected to go 0, then -1, then 1 as spin 0.5, then yaw 90, then the reset
		// take effect, and the reset also zeroes spinAngle.
		assertEquals(0, view[0], 1e-5);
		JellyfishRenderer.yawAngle = 90;
		renderer.onDrawFrame(null);
		assertEquals(-1, view[0], 1e-5);
		JellyfishRenderer.resetRequested = true;
		renderer.onDrawFrame(null);
		assertEquals(1, view[0], 1e-5);
		assertEquals(0, JellyfishRenderer.spinAngle, 0);
	}
}
