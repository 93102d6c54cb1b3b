/*
 * Checks that SearchBoxLauncher asks for its agreement once per process. After the user accepts,
 * it loads DEVICE_PAGE ads for the home view and DEVICE_SIDEBAR ads for the search box. If the
 * user declines, no requests are sent and the dialog is not shown again. The static answer helper
 * clicks the latest dialog and is shared with PostCallManagerTest. start clears the launcher's
 * static agreement before each test, so no test sees another's answer.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchBoxLauncherTest {

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();
	private Activity activity;

	@Before
	public void start() throws Exception {
		// The launcher keeps its agreement for the process; a new process has none.
		Field eula = SearchBoxLauncher.class.getDeclaredField("eula");
		eula.setAccessible(true);
		// The field is static, so the target object is null.
		eula.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdTestSupport.publisher(activity);
	}

	/** Answers the agreement's dialog as the user would. */
	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// The click's effects are posted to the main looper; idling runs them before the caller
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void acceptedAgreementShowsTheDevicePageAndSidebarAds() throws Exception {
		SearchBoxLauncher.showHome(activity);
		answer(AlertDialog.BUTTON_POSITIVE);
		AdTestSupport.await(() -> server.received("/getads").size() == 1);
		assertEquals("DEVICE_PAGE", server.received("/getads").get(0).param("placement"));

		SearchBoxLauncher.showSearchBox(activity);
		AdTestSupport.await(() -> server.received("/getads").size() == 2);
		assertEquals("DEVICE_SIDEBAR", server.received("/getads").get(1).param("placement"));
		// The first answer is kept, so the search box did not show a second dialog.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		// With devicePage set to true, showHome must send no new request. The sleep and the idle
		// give background and main-thread work a chance to send one, so a count still at 2 means
		// none was sent.
		PrefsHelper.putBooleanValue(activity, "devicePage", true);
		SearchBoxLauncher.showHome(activity);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, server.received("/getads").size());
	}

	@Test
	public void aDeclinedAgreementShowsNothingAndIsNotAskedAgain() throws Exception {
		SearchBoxLauncher.showHome(activity);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// The second call after declining must neither ask again nor load ads.
		SearchBoxLauncher.showHome(activity);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertTrue(server.received("/getads").isEmpty());
	}

	@Test
	public void theAdsReachTheAdAndItsListener() throws Exception {
		SidebarAd ad = new SidebarAd(activity);
		// There is one slot for each callback, because the anonymous listener can only write into
		// an effectively final array.
		BaseAd[] heard = new BaseAd[2];
		ad.loadAds(new AdPreferences(), new AdListener() {
			@Override
			public void onAdReceived(BaseAd received) {
				heard[0] = received;
			}

			@Override
			public void onAdFailed(BaseAd failed) {
				heard[1] = failed;
			}
		});
		AdTestSupport.await(() -> heard[0] != null || heard[1] != null);

		assertSame(ad, heard[0]);
		assertEquals("com.example.offer1", ad.getAdDetails().get(0).getPackageName());
		assertEquals("DEVICE_SIDEBAR", server.received("/getads").get(0).param("placement"));
	}
}
