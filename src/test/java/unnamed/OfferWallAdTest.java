/*
 * Checks the HTML offer wall: loading, parsing its markers, showing it in AppWallActivity, clicks
 * and a refused load. A load fetches ten INAPP_OFFER_WALL offers as one page. The page's
 * @smartRedirect@ and @tracking@ markers give a flag and an impression URL for each offer. Showing
 * starts AppWallActivity, which puts the page in a WebView as the content view's first child and
 * sends the ten impressions and one tracking call. It also exposes a JsBridge named startappwall,
 * whose close finishes the activity. The helpers loaded and shown give the other tests a loaded ad
 * and a set-up activity.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.startapp.android.publish.AppState;
import com.startapp.android.publish.AppWallActivity;
import com.startapp.android.publish.JsBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class OfferWallAdTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();

	private OfferWallAd loaded() throws Exception {
		AdTestSupport.publisher(context);
		OfferWallAd ad = new OfferWallAd(context);
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		AdTestSupport.await(listener::heard);
		assertSame(ad, listener.received);
		return ad;
	}

	/**
	 * show must start exactly one activity, and setup runs it through create, start and resume.
	 */
	private ActivityController<AppWallActivity> shown(OfferWallAd ad) throws Exception {
		assertTrue(ad.show());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppWallActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppWallActivity.class, intent).setup();
	}

	@Test
	public void loadsTheWallAndShowsItWithImpressionsAndAClosingPage() throws Exception {
		OfferWallAd ad = loaded();
		assertEquals("INAPP_OFFER_WALL", server.received("/gethtmlad").get(0).param("placement"));
		assertEquals("10", server.received("/gethtmlad").get(0).param("adsNumber"));
		assertTrue(ad.getHtml().contains("Offer 10"));
		assertEquals(10, ad.getTracking().length);

		ActivityController<AppWallActivity> wall = shown(ad);
		AppWallActivity activity = wall.get();
		// Impressions and the tracking call are sent in the background, so the test polls until
		// all eleven have arrived.
		AdTestSupport.await(() -> server.received("/impression").size() == 10 && server.received("/tracking").size() == 1);
		assertEquals("OfferWallAd", server.received("/tracking").get(0).param("adName"));
		assertTrue(AppState.visible);
		WebView page = Fields.get(activity, "webView");
		assertSame(page, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(shadowOf(page).getLastLoadData().data.length() > 0);

		// A pause and resume must reuse the same web view and must not send the impressions again;
		// the sleep gives any repeated sends time to arrive before the count is checked.
		wall.pause().resume();
		assertSame(page, Fields.get(activity, "webView"));
		Thread.sleep(300);
		assertEquals(10, server.received("/impression").size());

		JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("startappwall");
		bridge.close();
		// Closing a second time must not throw.
		bridge.close();
		AdTestSupport.await(activity::isFinishing);
	}

	@Test
	public void markersAreParsedAndSmartRedirectIsPaddedToTheTracking() {
		OfferWallAd ad = new OfferWallAd(context);
		// There are two flags for three tracking URLs, so the missing flag is filled with false,
		// giving true, false, false.
		ad.setHtml("<p>@smartRedirect@true,false@smartRedirect@ @tracking@t1,t2,t3@tracking@</p>");
		assertArrayEquals(new String[] {"t1", "t2", "t3"}, ad.getTracking());
		assertArrayEquals(new boolean[] {true, false, false}, ad.smartRedirect);

		OfferWallAd plain = new OfferWallAd(context);
		plain.setHtml("<p>no markers</p>");
		// With no markers the tracking list is a single empty string, as splitting "" gives one
		// element, and the flags are padded to that length with false.
		assertArrayEquals(new boolean[] {false}, plain.smartRedirect);
		assertArrayEquals(new String[] {""}, plain.getTracking());
	}

	@Test
	public void aSmartRedirectClickTracksThenClosesAndAPlainOneOpensTheLink() throws Exception {
		OfferWallAd ad = loaded();
		AppWallActivity smart = shown(ad).get();
		WebView page = Fields.get(smart, "webView");
		// Index 0 is a smart-redirect offer: the SDK calls the click URL itself and then finishes,
		// with no activity started for the link.
		String click0 = "http://www.adserver.example/1.3/click?placement=INAPP_OFFER_WALL&index=0";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, click0));
		AdTestSupport.await(smart::isFinishing);
		assertEquals(1, server.received("/click").size());
		assertNull(shadowOf(smart).getNextStartedActivity());

		AppWallActivity plain = shown(ad).get();
		page = Fields.get(plain, "webView");
		// Index 1 is a plain link: its URL is handed to a new activity, the wall finishes, and the
		// SDK sends no click request of its own.
		String click1 = "http://www.adserver.example/1.3/click?placement=INAPP_OFFER_WALL&index=1";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, click1));
		assertEquals(click1, shadowOf(plain).getNextStartedActivity().getDataString());
		assertTrue(plain.isFinishing());
		assertEquals(1, server.received("/click").size());
	}

	@Test
	public void aRefusedLoadReachesTheListenerAndTheAdCannotShow() throws Exception {
		// With no publisher settings the page request is refused with a 403 status, which ends up
		// in the error text.
		OfferWallAd ad = new OfferWallAd(context);
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		AdTestSupport.await(listener::heard);

		assertSame(ad, listener.failed);
		assertTrue(ad.getError().contains("403"));
		assertFalse(ad.show());
	}
}
