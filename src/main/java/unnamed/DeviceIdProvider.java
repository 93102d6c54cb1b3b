/*
 * A final, package-private class that only forwards the device id lookup to RequestUtils.
 */
package unnamed;

import android.content.Context;

final class DeviceIdProvider {
    /**
     * Delegates every call directly, with no caching at this level.
     */
    public static String getDeviceId(Context context) {	
    	return RequestUtils.getDeviceId(context);
    }
}
