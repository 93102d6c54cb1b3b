/*
 * Holds post-call screen settings in fields mirrored to the private SharedPreferences file
 * PostCallManagerSDK. The constructor loads every key into the fields; checkEulaAndStart asks
 * EulaManager for consent and, from its callback, passes either empty URLs with the screen
 * disabled or the URLs from an ad request to onPostCallReady. That method looks up the app's
 * label, then storeSettings overwrites the fields and saveAllSettings writes them all back, one
 * committed edit per key. Failures in loading, storing or lookup are caught, leaving defaults or
 * returning false.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

/**
 * Stores and loads the post-call settings.
 *
 */
public class PostCallManager {

	private Context context = null;
	private String appName = "";
	private String adBannerUrl = "";
	private String freeAppsUrl = "";
	private String searchUrl = "";
	private String disableUrl = "";
	private String shareIntent = "";
	private int shareIntentFlags = 0;
	
	private boolean enablePostCallScreen = true;
	private boolean userAcceptShown = false;
	private String deviceId = "";
	
	private PostCallState postCallState = null;
	private Handler handler = null;
	private Runnable pollRunnable = null;
	
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Manager constructor.
	 * 
	 * @param context Android context
	 */
	public PostCallManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
				
		this.context = context;
		// Loading here means the fields hold stored values, or defaults for missing keys, before
		// any other call.
		this.loadSettings();
	}
		
	/**
	 * Start the post call logic with default ad preferences.
	 */
	 public void startPostCall() {
		checkEulaAndStart(new AdPreferences2());
	}
	/**
	 * Check if Eula was accepted and then start.
	 * 
	 * @param adPrefs - ad preferences
	 */
	 public void checkEulaAndStart(AdPreferences2 adPrefs) {		
		// Copied into a final local so the anonymous callback can capture it.
		final AdPreferences2 adPreferences = adPrefs;

		EulaManager eulaManager = new EulaManager(context, SdkType.POSTCALL_SDK);
		boolean eulaAccepted = eulaManager.checkEula(new EulaCallback() {
			
			@Override
			public void onEulaRejected() {	
				// Rejection still stores settings, turning the post-call screen off and blanking
				// all four URLs.
				PostCallManager.this.onPostCallReady(false, "", "", "", "");
			}
			
			@Override
			public void onEulaAccepted() {
				Log.d("startapp_postcall", "Postcall Eula Accepted");
				
				AdRequestBuilder requestBuilder = new AdRequestBuilder(context, adPreferences);
				// Each response URL maps onto a setting: call-flakes to ad banner, offer wall to
				// free apps, main to search, device page to disable.
				AdResponse response = requestBuilder.buildAds();
				String adBannerUrl = response.getCallFlakesUrl();
				String freeAppsUrl = response.getInAppOfferWallUrl();
				String mainUrl = response.getMainUrl();
				String disableUrl = response.getDevicePageUrl();
			
				// Store the received urls
				PostCallManager.this.onPostCallReady(true, adBannerUrl, freeAppsUrl, mainUrl, disableUrl);				
			}
		});

		if (eulaAccepted) {
		}			
	}
	
	public boolean onPostCallReady(boolean enable, String callflakesUrl, String inAppOfferWallUrl, String searchUrl, String disableUrl) {
		boolean result = false;
		
		try {
		// Any exception from here on, such as NameNotFoundException for an uninstalled package id,
		// is swallowed and the method returns false with nothing stored.
		String packId = RequestUtils.getPackageId(getContext());
		String packName = "";
			
		final PackageManager pm = getContext().getPackageManager();
		ApplicationInfo ai;
		if (pm != null) {
			ai = pm.getApplicationInfo(packId, 0);
			packName = pm.getApplicationLabel(ai).toString();
		}
		
		AppLog.log(Log.VERBOSE, "appName = " + packName);
		AppLog.log(Log.VERBOSE, "adBannerUrl = " + callflakesUrl);
		AppLog.log(Log.VERBOSE, "freeAppsUrl = " + inAppOfferWallUrl);
		AppLog.log(Log.VERBOSE, "searchUrl = " + searchUrl);
		AppLog.log(Log.VERBOSE, "disableUrl = " + disableUrl);
	
		// This call passes a null share intent and zero flags, which storeSettings turns into an
		// empty string and 0, overwriting whatever was stored.
		result = storeSettings(packName, null, 0, enable, callflakesUrl, inAppOfferWallUrl, searchUrl, disableUrl);
		
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	
	private boolean storeSettings(String appName, String appShareIntent, int appShareIntentFlags,
								boolean enable, String adBanner, String freeApps, 
								String search, String disable) {
		
		// Only the app name and share intent are turned from null into an empty string; URL
		// arguments are stored as given.
		appShareIntent = (appShareIntent == null) ? "" : appShareIntent;
		appName = (appName == null) ? "" : appName;

		this.appName = appName;
		this.shareIntent = appShareIntent;
		this.shareIntentFlags = appShareIntentFlags;
		this.enablePostCallScreen = enable;
		this.adBannerUrl = adBanner;
		this.freeAppsUrl = freeApps;
		this.searchUrl = search;
		this.disableUrl = disable;
		
		// Save all settings
		boolean result = saveAllSettings();
						
		return result;
	}
	
	/**
	 * Also writes userAcceptShown and deviceId, which storeSettings leaves alone, so they are
	 * re-saved with the values loaded in the constructor.
	 */
	private boolean saveAllSettings() {
		boolean result = false;
		
		try {
			
			// Each put commits its own edit synchronously; an exception part way leaves earlier
			// keys saved and later ones unchanged, and the method returns false.
			this.putString("APP_NAME", this.appName);
			this.putString("APP_SHARE_INTENT", this.shareIntent);
			this.putInt("APP_SHARE_INTENT_FLAGS", this.shareIntentFlags);
			this.putBoolean("ENABLE_POST_CALL_SCREEN", this.enablePostCallScreen);
			this.putBoolean("USER_ACCEPT_SHOWN", this.userAcceptShown);
			this.putString("DEVICE_ID", this.deviceId);
			this.putString("AD_BANNER_URL", this.adBannerUrl);
			this.putString("FREE_APPS_URL", this.freeAppsUrl);
			this.putString("SEARCH_URL", this.searchUrl);
			this.putString("DISABLE_URL", this.disableUrl);
			
			result = true;
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	
		return result;
	}
	
	private void loadSettings() {
		try {
						
			this.appName = this.getString("APP_NAME", "");
			this.shareIntent = this.getString("APP_SHARE_INTENT", "");
			this.shareIntentFlags = this.getInt("APP_SHARE_INTENT_FLAGS", 0);
			this.enablePostCallScreen = this.getBoolean("ENABLE_POST_CALL_SCREEN", true);
			this.userAcceptShown = this.getBoolean("USER_ACCEPT_SHOWN", false);
			// The default argument is evaluated on every load, so DeviceIdProvider is called even
			// when DEVICE_ID is already stored.
			this.deviceId = this.getString("DEVICE_ID", DeviceIdProvider.getDeviceId(getContext()));
			this.adBannerUrl = this.getString("AD_BANNER_URL", "");
			this.freeAppsUrl = this.getString("FREE_APPS_URL", "");
			this.searchUrl = this.getString("SEARCH_URL", "");
			this.disableUrl = this.getString("DISABLE_URL", "");
			
		} catch (Exception ex) {
			ex.printStackTrace();	
		}
		
	}
	
	protected void putString(String name, String value) {
		SharedPreferences prefs = getPrefs();
		
		prefs.edit().putString(name, value).commit();
	}
	
	protected String getString(String name, String defVal) {
		SharedPreferences prefs = getPrefs();
		
		return prefs.getString(name, defVal);
	}
	
	protected void putInt(String name, int value) {
		SharedPreferences prefs = getPrefs();
		
		prefs.edit().putInt(name, value).commit();
	}
	protected int getInt(String name, int defVal) {
		SharedPreferences prefs = getPrefs();
		
		return prefs.getInt(name, defVal);
	}
	
	protected void putBoolean(String name, boolean value) {
		SharedPreferences prefs = getPrefs();
		
		prefs.edit().putBoolean(name, value).commit();
	}
	protected boolean getBoolean(String name, boolean defVal) {
		SharedPreferences prefs = getPrefs();
		
		return prefs.getBoolean(name, defVal);
	}
	
	
	/**
	 * A separate file from the one PrefsHelper uses, so keys here never collide with its keys.
	 */
	protected SharedPreferences getPrefs() {
		// Every getter and setter opens this file by name; Android returns the same instance for a
		// given name within a process.
		return getContext().getSharedPreferences("PostCallManagerSDK", 
											Context.MODE_PRIVATE);
	}

	public Context getContext() {
		return context;
	}
}
