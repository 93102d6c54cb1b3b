/*
 * Encodes strings to Base64 with Android's Base64 class.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Encoder {

	/**
	 * The stored form of a device id: Base64 of its UTF-8 bytes, on one line.
	 */
	public static String encode(String value) {
		// NO_WRAP leaves out line breaks; a null value throws NullPointerException.
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
