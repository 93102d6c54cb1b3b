/*
 * An exception carrying a retryable flag, which stays false unless true is passed to the
 * three-argument constructor.
 */
package unnamed;

public class FlaggedException extends Exception {
	
	private boolean retryable = false;

	public FlaggedException() {
		super();
	}
	
	public FlaggedException(String detailMessage, Throwable throwable, boolean retryable) {
		super(detailMessage, throwable);
		this.retryable = retryable;
	}
	
	public FlaggedException(String detailMessage, Throwable throwable) {
		this(detailMessage, throwable, false);
	}

	public boolean getRetryable() {
		return retryable;
	}
}
