package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.startapp.android.publish.g;
import com.startapp.android.publish.i;
import com.startapp.android.publish.list3d.h;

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
		for (int n = 1; n <= 7; n++) {
			install("com.example.offer" + n);
		}
		g ad = new g(context);
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		AdTestSupport.await(listener::heard);

		assertSame(ad, listener.received);
		AdServer.Request request = server.received("/getads").get(0);
		assertEquals("INAPP_OFFER_WALL", request.param("placement"));
		assertEquals("10", request.param("adsNumber"));
		assertEquals(context.getPackageName(), request.param("packageExclude"));
		List<String> expected = List.of("com.example.offer8", "com.example.offer9", "com.example.offer10",
				"com.example.offer1", "com.example.offer2");
		assertEquals(expected, packages(ad.a_5()));
		assertEquals(expected, packages(h.a.b()));

		assertEquals(10, ad.a_7.size());
		i notInstalled = ad.a_7.get(0);
		assertFalse(notInstalled.b_3());
		assertTrue(notInstalled.a().endsWith("offer=8&placement=INAPP_OFFER_WALL"));
		i shownInstalled = ad.a_7.get(3);
		assertTrue(shownInstalled.b_3());
		assertTrue(shownInstalled.a().endsWith("offer=1&placement=INAPP_OFFER_WALL&isShown=true&appPresence=true"));
		i hiddenInstalled = ad.a_7.get(5);
		assertTrue(hiddenInstalled.a().endsWith("offer=3&placement=INAPP_OFFER_WALL&isShown=false&appPresence=true"));
	}

	@Test
	public void anInvalidResponseReachesTheListenerWithItsError() throws Exception {
		g ad = new g(context);
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		AdTestSupport.await(listener::heard);

		assertSame(ad, listener.failed);
		assertEquals("unknown publisher", ad.getError());
		assertFalse(ad.isReady());
	}

	@Test
	public void aValidResponseListingNoAdsFailsAsEmpty() throws Exception {
		OfferWallAdsTask task = new OfferWallAdsTask(context, new g(context), new AdPreferences2(), null);
		GetAdResponse2 noAds = JsonParser.getInstance().parse("{\"validResponse\":true}", GetAdResponse2.class);
		assertFalse(task.handleResponse(noAds));
		assertEquals("Empty Response", task.errorMessage);
	}
}
