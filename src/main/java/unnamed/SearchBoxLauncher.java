package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Common encapsulation for the Home and SearchBox (Sidebar). Contains EULA checks on each launch.
 * 
 */
public class SearchBoxLauncher {
	
	/**
	 * Created lazily from the context of the first call and shared by every later launch. Contexts
	 * passed later are not used for it.
	 */
	private static EulaManager eula;

	/**
	 * Shows the device page once the EULA is accepted.
	 * 
	 * @param context
	 *            application context
	 */
	public static void showHome(final Context context) {
		showHome(context, true);
	}

	/**
	 * Shows the device page once the EULA is accepted.
	 * 
	 * @param context
	 *            application context
	 * @param showEula
	 *            not used
	 */
	public static void showHome(final Context context, boolean showEula) {
		// showEula is ignored, and the EULA check always runs.
		initEula(context);
		// check eula
		EulaCallback eulaCallback = new EulaCallback() {

			@Override
			public void onEulaAccepted() {
				// eula accepted
				Log.d("examplesdk_searchbox", "Home Eula Accepted");

				startDevicePage(context); // show splash
			}

			@Override
			public void onEulaRejected() {
			}
		};

		// The page opens here when checkEula returns true, and from onEulaAccepted otherwise.
		// onEulaRejected opens nothing.
		if (eula.checkEula(eulaCallback)) {
			startDevicePage(context);
		}

	}

	/**
	 * Shows the SearchBox once the EULA is accepted.
	 * 
	 * @param context
	 *            application context
	 */
	public static void showSearchBox(final Context context) {
		initEula(context);

		// check eula
		EulaCallback eulaCallback = new EulaCallback() {

			@Override
			public void onEulaAccepted() {
				// eula accepted
				Log.d("examplesdk_searchbox", "SearchBox Eula Accepted");

				startSidebar(context);
			}

			@Override
			public void onEulaRejected() {
			}
		};

		// Unlike showHome, this path uses checkEulaAndShow with false.
		if (eula.checkEulaAndShow(eulaCallback, false)) {
			startSidebar(context);
		}

	}

	private static void startSidebar(Context context) {

		SidebarAd searchBoxAd = new SidebarAd(context);
		searchBoxAd.show();
	}

	private static void initEula(final Context context) {

		if (eula == null) {
			eula = new EulaManager(context, SdkType.SEARCH_SDK);
		}

	}

	private static void startDevicePage(Context context) {
		// The page is skipped once the devicePage flag is stored as true. A flag that was never
		// stored defaults to false, so the page shows.
		if (!PrefsHelper.getBooleanValue(context, "devicePage", false)) {
			DevicePageAd homeAd = new DevicePageAd(context);
			homeAd.show();
		}

	}
}
