/*
 * Checks the full-screen HTML ad from load to close against the recording HTTP server rule.
 * Loading requests the INAPP_FULL_SCREEN page and writes it to exit.html in the app's files
 * directory. The listener is told only later, through the main looper. Showing starts
 * AppWallActivity, whose web view loads that saved file, and a close broadcast then finishes the
 * activity. The publisher settings must be in place before each test, which start sets up.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.startapp.android.publish.AppWallActivity;
import com.startapp.android.publish.HtmlAd;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HtmlAdTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();

	@Before
	public void start() {
		AdTestSupport.publisher(context);
	}

	@Test
	public void loadsIntoExitHtmlAndShowsThatFile() throws Exception {
		HtmlAd ad = new HtmlAd(context);
		// An ad that has never loaded refuses to show.
		assertFalse(ad.show());
		AdTestSupport.Listener listener = new AdTestSupport.Listener();
		ad.load(new AdPreferences2(), listener);
		File saved = new File(context.getFilesDir(), "exit.html");
		AdTestSupport.await(() -> ad.isReady());

		assertEquals("INAPP_FULL_SCREEN", server.received("/gethtmlad").get(0).param("placement"));
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("<h1>INAPP_FULL_SCREEN</h1>"));
		// Being ready is not the same as being notified: the listener call waits on the main
		// looper, so it appears only after the looper is idled for ten seconds below.
		assertNull(listener.received);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertSame(ad, listener.received);

		assertTrue(ad.show());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class, intent).setup().get();
		// The page is read from the activity's private webView field.
		WebView page = Fields.get(activity, "webView");
		assertEquals("file:///" + saved.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());

		activity.sendBroadcast(new Intent("com.startapp.android.CloseAdActivity"));
		// The close receiver runs on the main looper, so the looper must be idled before the
		// activity can be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
