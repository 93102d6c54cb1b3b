/*
 * Tracks one offer load's outcome in status and error, starting as UN_INITIALIZED with no error.
 */
package unnamed;

import android.content.Context;

/**
 * A load of offers and its result: the status it ended in and the error that ended it.
 */
public abstract class AbstractOfferLoader {

	public enum Status {
		UN_INITIALIZED, LOADED, FAILED
	}

	protected final Context context;
	private Status status = Status.UN_INITIALIZED;
	private String error = null;

	public AbstractOfferLoader(Context context) {
		this.context = context;
	}

	/**
	 * Refuses the load without a network: the status becomes FAILED and the listener is told.
	 */
	public boolean load(AdPreferences2 adPreferences, LoadListener adListener) {
		// Only the network check happens here; with a network the method returns true and leaves
		// status and error untouched. Without one, the listener is called on the caller's thread
		// before load returns.
		if (!RequestUtils.isNetworkAvailable(context)) {
			setStatus(Status.FAILED);
			setError("Network not available");
			if (adListener != null) {
				adListener.onLoadFinished(this);
			}
			return false;
		}
		return true;
	}

	/**
	 * Loads with default preferences and no listener.
	 */
	public boolean start() {
		// With no listener, a missing network shows only through the false return and getStatus.
		return load(new AdPreferences2(), null);
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
