/*
 * Tests DrawableCache loading bitmaps from archives it copies out of the package into the files
 * directory, with the copyDrawables flag in PrefsHelper recording whether that copy is still due,
 * and a miss forcing a fresh copy.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void copiesTheArchivesOutOfThePackageOnceAndCachesTheImages() {
		Bitmap icon = DrawableCache.getBitmap(context, "icon.png");
		Bitmap background = DrawableCache.getBitmap(context, "background.png");

		assertEquals(16, icon.getWidth());
		assertEquals(16, background.getHeight());
		assertTrue(new File(context.getFilesDir(), "drawable-mdpi.zip").exists());
		// Read with a default of true, so false here means the copy has been recorded as done.
		assertFalse(PrefsHelper.getBooleanValue(context, "copyDrawables", true));
		// A second request for the same name returns the very same Bitmap object.
		assertSame(icon, DrawableCache.getBitmap(context, "icon.png"));
	}

	@Test
	public void aMissRetriesAfterForcingAFreshCopy() {
		// The flag starts as if the copy were done, yet the miss is expected to force a fresh
		// copy, after which background.png exists in the files directory.
		PrefsHelper.putBooleanValue(context, "copyDrawables", false);

		assertNull(DrawableCache.getBitmap(context, "missing.png"));
		assertTrue(new File(context.getFilesDir(), "background.png").exists());
	}
}
