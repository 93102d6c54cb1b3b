package com.obrofen.livewallpaper.jellyfishlite;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.obrofen.livewallpaper.jellyfishlite.JellyfishConfig.Tuning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JellyfishRendererTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultPreferencesReachTheTuningTheRendererReads() {
		new JellyfishRenderer(context).onSurfaceCreated(null, null);

		assertTrue(Tuning.enableFog);
		assertEquals(3, Tuning.segmentCount);
		assertEquals(0.025f, Tuning.drift, 1e-6);
		assertEquals(1.0f, Tuning.lodDistance, 0);
		assertFalse(Tuning.enableWireframe);
		assertFalse(Tuning.enableGlow);
		assertEquals(30, Tuning.frameRate);
		assertEquals(0.03f, Tuning.wobbleAmount, 1e-6);
		assertFalse(Tuning.enableRipple);
		assertEquals(20, Tuning.tentacleCount);
		assertEquals(0.05f, Tuning.turbulence, 1e-6);
	}
}
