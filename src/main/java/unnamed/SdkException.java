package unnamed;

/**
 * Exception to use all over the sdk, part of this is the fact that we add a
 * new parameter for recoverable.
 * 
 */
@SuppressWarnings("serial")
public class SdkException extends Exception {

	/**
	 * Never read inside this class. The two-argument constructor always leaves it false.
	 */
	private boolean recoverable = false;

	public SdkException() {
		super();
	}

	public SdkException(String detailMessage, Throwable throwable, boolean recoverable) {
		super(detailMessage, throwable);
		this.recoverable = recoverable;
	}

	public SdkException(String detailMessage, Throwable throwable) {
		this(detailMessage, throwable, false);
	}
}
