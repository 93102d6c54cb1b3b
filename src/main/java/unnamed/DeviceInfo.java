/*
 * Reads the host app's package name from its Context.
 */
package unnamed;

import android.content.Context;

public class DeviceInfo {

	/**
	 * The package of the app that ships the sdk, so that its own ad is not offered to it.
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
