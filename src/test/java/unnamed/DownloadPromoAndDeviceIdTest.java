/*
 * Tests against the shared AdServer: BitmapDownloader fetching an image and giving null on a
 * failed request, WallpaperAdSource's weighted pick among 29 promoted apps, and how device ids are
 * created, kept and migrated in the param preferences.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bitmap download, the cross-promo pick and the device ids.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPromoAndDeviceIdTest {

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences params = context.getSharedPreferences("com.startapp.param", Context.MODE_PRIVATE);

	@Test
	public void downloadsAServedImageOrGivesNull() {
		Bitmap image = BitmapDownloader.downloadBitmap("http://img.adserver.example/images/8x4.png");
		assertEquals(8, image.getWidth());
		assertEquals(4, image.getHeight());

		// failNext(1) makes the next request fail, so the URL that just worked now gives null.
		server.failNext(1);
		assertNull(BitmapDownloader.downloadBitmap("http://img.adserver.example/images/8x4.png"));
	}

	@Test
	public void thePromoPickIsWeightedAndGivesOneAppsIdPackageAndCount() {
		// Tallies 20000 picks into 29 buckets; app ids end in a 1-based number, so PRODUCT_ID_1
		// lands in index 0.
		int[] picks = new int[29];
		for (int n = 0; n < 20000; n++) {
			WallpaperAdSource source = new WallpaperAdSource();
			int index = Integer.parseInt(source.getAppId().substring("PRODUCT_ID_".length())) - 1;
			picks[index]++;
			if (index == 0) {
				assertEquals("com.reactor.livewallpaper.fallingsakura", source.getPackageName());
				assertEquals(211, source.getCount());
			} else if (index == 28) {
				assertEquals("com.lwpstudio.livewallpaper.analogy", source.getPackageName());
				assertEquals(8, source.getCount());
			}
		}
		// The shares are expected near 14% for the first app, 11% for the second and 0.8% for the
		// last, and no app goes unpicked.
		assertEquals(0.140, picks[0] / 20000.0, 0.015);
		assertEquals(0.110, picks[1] / 20000.0, 0.015);
		assertEquals(0.008, picks[28] / 20000.0, 0.004);
		assertFalse(Arrays.stream(picks).anyMatch(p -> p == 0));
	}

	@Test
	public void aNewDeviceIdIsMadeOnceAndKept() {
		String id = RequestUtils.getDeviceId(context);
		assertEquals(id, RequestUtils.getDeviceId(context));
		// The new id is stored under ENC_DUMMY_ID, and DeviceIdProvider is expected to return the
		// same id.
		assertEquals(id, params.getString("ENC_DUMMY_ID", null));
		assertEquals(id, DeviceIdProvider.getDeviceId(context));

		String androidId = DeviceIdGenerator.generate(context);
		// A 16-digit lowercase hex id, expected unchanged on every later call.
		assertTrue(androidId.matches("[0-9a-f]{16}"));
		assertEquals(androidId, DeviceIdHelper.getOrCreateAndroidId(context));
		assertEquals(androidId, DeviceIdGenerator.generate(context));
	}

	@Test
	public void aLegacyDeviceIdIsMigratedOnceAndAnEncodedOneWins() {
		params.edit().putString("DEVICE_ID", "legacy-1").commit();
		// The legacy value comes back in the encoded form the test expects, and the DEVICE_ID key
		// is removed.
		assertEquals("bGVnYWN5LTE=", RequestUtils.getDeviceId(context));
		assertNull(params.getString("DEVICE_ID", null));
		params.edit().putString("DEVICE_ID", "legacy-2").commit();
		// A legacy value written later is ignored, since the encoded id already stored wins.
		assertEquals("bGVnYWN5LTE=", RequestUtils.getDeviceId(context));
	}
}
