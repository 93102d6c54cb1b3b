/*
 * Exercises the two GET clients, HttpHelper and HttpGetClient2, against the recording server. Each
 * request is first filled from the context and the preferences, then sent. JSON answers are parsed
 * into the given response class, and tracking calls return true. Every request must carry the
 * device-id and accept-language headers. A body that is not JSON becomes an SdkException, and a
 * server that keeps failing is tried again before the call gives up.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bothClientsSendTheQueryAndHeadersAndReadTypedResponses() throws Exception {
		// Publisher settings must be set before initFromContext, since the first getads must carry
		// publisherId 101.
		AdTestSupport.publisher(context);
		GetAdRequest request = new GetAdRequest();
		request.initFromContext(context);
		request.applyPreferences(new AdPreferences(), AdPreferences.Placement.DEVICE_SIDEBAR);
		request.setAdsNumber(2);
		GetAdResponse response = HttpHelper.getRequest(context, "http://api.adserver.example/1.3/getads", request, null, GetAdResponse.class);
		assertEquals(2, response.getAdsDetails().size());

		GetAdRequest3 request3 = new GetAdRequest3();
		request3.initFromContext(context);
		request3.loadPreferences(new AdPreferences2(), AdPreferences2.Placement.CALLFLAKES);
		GetAdResponse3 response3 = HttpGetClient2.fetchModel(context, "http://www.adserver.example/1.3/getads", request3, null, GetAdResponse3.class);
		assertEquals("com.example.offer1", response3.getAdsDetails().get(0).getPackageName());
		assertTrue(HttpHelper.sendGet(context, "http://www.adserver.example/1.3/tracking?by=helper", null));
		assertTrue(HttpGetClient2.sendGet(context, "http://www.adserver.example/1.3/tracking?by=client2", null));

		String deviceId = DeviceIdHelper.getOrCreateAndroidId(context);
		// Every path ends with the empty string, so this loop checks the headers on all four
		// recorded calls from both clients.
		for (AdServer.Request sent : server.received("")) {
			assertEquals(deviceId, sent.headers.get("device-id"));
			assertEquals(Locale.getDefault().toString(), sent.headers.get("accept-language"));
		}
		AdServer.Request first = server.received("/getads").get(0);
		assertEquals("101", first.param("publisherId"));
		assertEquals("DEVICE_SIDEBAR", first.param("placement"));
		// Requests are recorded in the order they arrive, so index 1 is the getads sent by the
		// second client.
		assertEquals("CALLFLAKES", server.received("/getads").get(1).param("placement"));
		assertEquals(2, server.received("/tracking").size());
	}

	@Test
	public void malformedJsonIsAnSdkException() throws Exception {
		AdTestSupport.publisher(context);
		DefaultAdRequest request = new DefaultAdRequest();
		request.fillParams(context, new AdPreferences2());
		try {
			// The gethtmlad path answers with an HTML page, which the JSON reader cannot parse,
			// and its text appears in the exception message.
			HttpHelper.getRequest(context, "http://www.banners.example/1.3/gethtmlad", request, null, GetAdResponse2.class);
			fail("an HTML page is no JSON");
		} catch (SdkException e) {
			assertTrue(e.getMessage().startsWith("Could not read String=[<html>"));
		}
	}

	@Test
	public void aFailingCallIsTriedThreeTimesTwentySecondsApartThenGivesUp() {
		// All three tries get 503, so none of them succeeds, and the final exception must name
		// that status.
		server.failNext(3);
		long start = System.currentTimeMillis();
		try {
			HttpGetClient2.sendGet(context, "http://www.adserver.example/1.3/tracking", null);
			fail("the server stayed down");
		} catch (Exception e) {
			assertTrue(e instanceof SdkException);
			assertTrue(e.getMessage().contains("status 503"));
		}
		assertEquals(3, server.received("/tracking").size());
		// Three tries with a twenty-second wait between each pair make two waits, so at least 40
		// 000 ms must pass.
		assertTrue(System.currentTimeMillis() - start >= 40000);
	}
}
