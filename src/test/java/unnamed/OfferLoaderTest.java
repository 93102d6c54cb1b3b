/*
 * Checks OfferLoader, which fetches one DEVICE_PAGE offer, calls that offer's tracking URL and
 * ends LOADED, or ends FAILED with the server's error. The status starts at UN_INITIALIZED and
 * changes once the background load ends. Each test therefore waits for that change before
 * asserting. The nested listener only records which loader it was told about.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferLoaderTest {

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();
	private final Context context = RuntimeEnvironment.getApplication();

	private static class Listener implements LoadListener {
		AbstractOfferLoader started;
		AbstractOfferLoader finished;

		@Override
		public void onLoadStarted(AbstractOfferLoader offerLoader) {
			started = offerLoader;
		}

		@Override
		public void onLoadFinished(AbstractOfferLoader offerLoader) {
			finished = offerLoader;
		}
	}

	@Test
	public void keepsTheOffersCallsTheirTrackingAndEndsLoaded() throws Exception {
		AdTestSupport.publisher(context);
		OfferLoader loader = new OfferLoader(context);
		Listener listener = new Listener();
		// load returns true when the load has started, and the listener hears onLoadStarted with
		// this loader.
		assertTrue(loader.load(new AdPreferences2(), listener));
		AdTestSupport.await(() -> loader.getStatus() != AbstractOfferLoader.Status.UN_INITIALIZED);

		assertEquals(AbstractOfferLoader.Status.LOADED, loader.getStatus());
		assertSame(loader, listener.started);
		assertEquals("DEVICE_PAGE", server.received("/getads").get(0).param("placement"));
		assertEquals("1", server.received("/getads").get(0).param("adsNumber"));
		assertEquals("com.example.offer1", loader.getOffers().get(0).getPackageName());
		// The tracking call for the kept offer goes out with the same placement as the getads
		// request.
		assertEquals("DEVICE_PAGE", server.received("/tracking").get(0).param("placement"));
	}

	@Test
	public void anInvalidResponseEndsFailedWithItsError() throws Exception {
		OfferLoader loader = new OfferLoader(context);
		Listener listener = new Listener();
		// With no publisher settings the request is refused, and start is called without a
		// listener.
		loader.start();
		AdTestSupport.await(() -> loader.getStatus() != AbstractOfferLoader.Status.UN_INITIALIZED);

		assertEquals(AbstractOfferLoader.Status.FAILED, loader.getStatus());
		assertEquals("unknown publisher", loader.getError());
		assertNull(listener.finished);
	}
}
