/*
 * Tests PopActivity, which on start shows an AlertDialog holding a promotional image: the negative
 * button and the image open a market listing, and every way out finishes the activity, even when
 * no app takes the listing. launch runs before each test and again mid-test to get a new activity
 * and its dialog.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopActivityTest {

	private PopActivity activity;
	private AlertDialog dialog;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(PopActivity.class).setup().get();
		// The latest dialog shown is the one the activity just built.
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void assertOpenedTheListing() {
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.promoapp", market.getDataString());
	}

	@Test
	public void showsThePromoImageAndYesOpensTheListing() {
		assertTrue(dialog.isShowing());
		ImageView image = (ImageView) shadowOf(dialog).getView();
		assertEquals(R.drawable.chick8, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The labels are on swapped buttons, positive "No, thanks" and negative "Yes, show me", so
		// yes is pressed through BUTTON_NEGATIVE.
		assertEquals("No, thanks", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Yes, show me", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets any work the click posted run before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertOpenedTheListing();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingTheImageOpensTheListing() {
		shadowOf(dialog).getView().performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertOpenedTheListing();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void yesWithNoAppForTheListingStillFinishes() {
		// With checkActivities on, an intent no activity resolves is not started; the activity is
		// still expected to finish.
		shadowOf(activity.getApplication()).checkActivities(true);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAndBackOnlyFinish() {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// launch builds a second activity and replaces both fields, so the back press starts from
		// a new dialog.
		launch();
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
