/*
 * Test helpers for the ad code: a JUnit rule around one AdServer for the whole run, a reset of the
 * OfferWallPreferences singleton, a wait that idles the main looper, and a listener that records
 * its callbacks. Server.before clears the recorded requests and resets the singleton before each
 * test; Server.after blocks until AsyncTask's serial executor has worked through everything queued
 * before it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import adserver.AdServer;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.Ad;

/**
 * What the ad tests share: the publisher's stored ids, waiting on background work, and a listener
 * that records what it heard.
 */
public class AdTestSupport {

	/**
	 * The ad-server stand-in, one for all tests so that work a test leaves behind still finds it; each
	 * test starts with no requests recorded and OfferWallPreferences emptied as a new process finds
	 * it, and ends once the background tasks it queued have run.
	 */
	public static class Server extends ExternalResource {
		private static AdServer server;

		@Override
		protected void before() throws Exception {
			// Started on the first test and never stopped; the static field keeps it for later
			// test classes in the same process as well.
			if (server == null) {
				server = AdServer.start();
			}
			server.requests.clear();
			newProcess();
		}

		@Override
		protected void after() {
			// A latch task on the serial executor runs only after everything queued before it, so
			// awaiting it drains earlier AsyncTasks; the wait gives up after 60 s.
			CountDownLatch drained = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
			try {
				drained.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the interruption is not lost.
				Thread.currentThread().interrupt();
			}
		}

		public List<AdServer.Request> received(String pathEnd) {
			return server.received(pathEnd);
		}

		public void failNext(int n) {
			server.failNext(n);
		}
	}

	/** Stores the ids a publisher's app gives the SDK, as its start-up would. */
	public static void publisher(Context context) {
		RequestUtils.init(context, "101", "202");
	}

	/**
	 * Empties OfferWallPreferences as a new process finds it: nothing cached, nothing saved yet in
	 * this process. The singleton otherwise outlives a test.
	 */
	public static void newProcess() throws IllegalAccessException {
		// Every instance field is reset by its type: booleans to false, HashMap fields to a new
		// empty map of templates, all others to null; static fields, INSTANCE among them, are left
		// alone.
		for (Field f : OfferWallPreferences.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(OfferWallPreferences.INSTANCE, f.getType() == boolean.class ? false
						: f.getType() == HashMap.class ? new HashMap<String, Template>() : null);
			}
		}
	}

	/** Runs the main looper until the condition holds, 10 s at most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Idles the main looper before each check so posted callbacks run, sleeping 5 ms between
		// rounds; the last check after the loop makes a timeout fail with a message.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("condition reached", condition.getAsBoolean());
	}

	public static class Listener implements AdEventListener {
		public Ad received;
		public Ad failed;

		@Override
		public void onAdReceived(Ad ad) {
			received = ad;
		}

		@Override
		public void onAdFailed(Ad ad) {
			failed = ad;
		}

		/**
		 * True once either callback has run, whatever the outcome, which makes it a ready
		 * condition for await.
		 */
		public boolean heard() {
			return received != null || failed != null;
		}
	}
}
