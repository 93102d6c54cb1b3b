/*
 * Returns a random 16-character lowercase hex ID. It is generated once and kept in the app's
 * private shared preferences, so later calls return the same value until that data is cleared.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceIdHelper {

	/**
	 * Get the generated Android ID
	 * @return the generated Android ID
	 */
	public static String getOrCreateAndroidId(Context context) {
		String settingName = "android_id";
		String paramsPreference = "com.startapp.param";
		SharedPreferences mPrefs = context.getSharedPreferences(paramsPreference, Context.MODE_PRIVATE);
		String id = mPrefs.getString(settingName, null);
		if (id == null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 16; i++) {
				double rand = Math.random();
				rand *= 16;
				// Math.random() is below 1, so index runs from 0 to 15: 0-9 append a digit and
				// 10-15 a letter. For example, 0.7 * 16 = 11.2 gives 11, which appends 'b'.
				int index = (int) Math.floor(rand);
				if (index < 10) {
					sb.append(index);
				} else if (index < 16) {
					char c = (char) ('a' + (index - 10));
					sb.append(c);
				}
			}
			id = sb.toString();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(settingName, id);
			editor.commit();
		}
		return id;
	}

}
