/*
 * Tests JellyfishView, built from two drawables, under Robolectric with a real Canvas: its scale
 * pulses between bounds frame by frame with the next frame scheduled on the main looper, a touch
 * up opens a market listing, and with no app to take the listing the touch is still handled and
 * nothing starts.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Fields;

@RunWith(RobolectricTestRunner.class)
public class JellyfishViewTest {

	@Test
	public void pulsesBetweenItsBoundsFrameByFrameAndOpensTheListingOnTouchUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JellyfishView view = new JellyfishView(activity, R.drawable.caustics00, R.drawable.jellyfishcolor);
		activity.setContentView(view);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));

		// min starts at 1 and max at 0 so the first frame replaces both, and 100 frames give the
		// scale room to reach both bounds.
		float min = 1, max = 0;
		for (int frame = 0; frame < 100; frame++) {
			view.draw(canvas);
			float scale = Fields.get(view, "scale");
			min = Math.min(min, scale);
			max = Math.max(max, scale);
		}
		// The bounds are 0.8 and 1.0 within 0.006, which allows for the step between frames.
		assertEquals(0.8f, min, 0.006f);
		assertEquals(1.0f, max, 0.006f);
		// A positive next task time shows that drawing queued another frame on the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);

		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A touch down alone starts nothing; the listing is only expected after the touch up.
		assertNull(shadowOf(activity).getNextStartedActivity());
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.promoapp", market.getDataString());
	}

	@Test
	public void aTouchUpWithNoAppForTheListingOpensNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// checkActivities(true) makes Robolectric refuse intents no activity resolves, as on a
		// device without a store app.
		shadowOf(activity.getApplication()).checkActivities(true);
		JellyfishView view = new JellyfishView(activity, R.drawable.caustics00, R.drawable.jellyfishcolor);

		long t = SystemClock.uptimeMillis();
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
