/*
 * Receives nothing, so any result must be read from elsewhere.
 */
package unnamed;

/**
 * Told once a background task has ended, whatever its result.
 */
public interface AdCompletionListener {
	void onFinished();
}
