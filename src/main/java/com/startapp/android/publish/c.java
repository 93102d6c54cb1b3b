package com.startapp.android.publish;

/**
 * Told when an ad has loaded (a) or failed to load (b).
 */
public interface c {
	void a(a ad);

	void b(a ad);
}
