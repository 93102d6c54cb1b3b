/*
 * Checks the offer-wall list ad: its request, how installed apps are reordered and cut, the
 * tracking it keeps, and its two failure paths. A load asks for ten INAPP_OFFER_WALL ads and
 * excludes only the app's own package. Offers whose package is installed are then moved behind the
 * others, and five are kept; both the ad and the shared AdListModel.a expose this list. Tracking
 * covers all ten received offers in the reordered order, marking installed ones by presence and
 * shown state. Without publisher settings the error reaches the listener, and a valid answer with
 * no ads fails as empty.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.startapp.android.publish.ListAd;
import com.startapp.android.publish.TrackingData;
import com.startapp.android.publish.list3d.AdListModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ListAdTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();

	/**
	 * Registers the package with the Robolectric package manager, so the SDK sees it as installed.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private static List<String> packages(List<? extends AdDetails> ads) {
		List<String> names = new ArrayList<>();
		for (AdDetails ad : ads) {
			names.add(ad.getPackageName());
		}
		return names;
	}

	@Test
	public void installedAppsMoveBehindAndOnlyFillUpToFive() throws Exception {
		AdTestSupport.publisher(context);
		// Offers 1 to 7 are installed, while the request still lists offers 1 to 10, because only
		// the app's own package is excluded.
		for (int n = 1; n <= 7; n++) {
			install("com.example.offer" + n);
		}
		ListAd ad = new ListAd(context);
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		AdTestSupport.await(listener::heard);

		assertSame(ad, listener.received);
		AdServer.Request request = server.received("/getads").get(0);
		assertEquals("INAPP_OFFER_WALL", request.param("placement"));
		assertEquals("10", request.param("adsNumber"));
		assertEquals(context.getPackageName(), request.param("packageExclude"));
		// Worked order: offers 8, 9 and 10 are not installed and come first, then the installed 1
		// to 7 follow; keeping five gives 8, 9, 10, 1, 2.
		List<String> expected = List.of("com.example.offer8", "com.example.offer9", "com.example.offer10",
				"com.example.offer1", "com.example.offer2");
		assertEquals(expected, packages(ad.getAds()));
		assertEquals(expected, packages(AdListModel.a.getAds()));

		// Tracking keeps all ten in the same order (8, 9, 10, 1, 2, 3 … 7), so index 3 is offer 1,
		// installed and shown, and index 5 is offer 3, installed but cut.
		assertEquals(10, ad.trackingData.size());
		TrackingData notInstalled = ad.trackingData.get(0);
		assertFalse(notInstalled.hasPresence());
		// A not-installed offer keeps its URL with no isShown or appPresence suffix.
		assertTrue(notInstalled.getUrl().endsWith("offer=8&placement=INAPP_OFFER_WALL"));
		TrackingData shownInstalled = ad.trackingData.get(3);
		assertTrue(shownInstalled.hasPresence());
		assertTrue(shownInstalled.getUrl().endsWith("offer=1&placement=INAPP_OFFER_WALL&isShown=true&appPresence=true"));
		TrackingData hiddenInstalled = ad.trackingData.get(5);
		assertTrue(hiddenInstalled.getUrl().endsWith("offer=3&placement=INAPP_OFFER_WALL&isShown=false&appPresence=true"));
	}

	@Test
	public void anInvalidResponseReachesTheListenerWithItsError() throws Exception {
		// No publisher settings are set in this test, so the request is refused with the "unknown
		// publisher" error.
		ListAd ad = new ListAd(context);
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		AdTestSupport.await(listener::heard);

		assertSame(ad, listener.failed);
		assertEquals("unknown publisher", ad.getError());
		assertFalse(ad.isReady());
	}

	@Test
	public void aValidResponseListingNoAdsFailsAsEmpty() throws Exception {
		// Calls handleResponse directly, with no network: validResponse true but no adsDetails
		// must return false and set "Empty Response".
		OfferWallAdsTask task = new OfferWallAdsTask(context, new ListAd(context), new AdPreferences2(), null);
		GetAdResponse2 noAds = JsonParser.getInstance().parse("{\"validResponse\":true}", GetAdResponse2.class);
		assertFalse(task.handleResponse(noAds));
		assertEquals("Empty Response", task.errorMessage);
	}
}
