package unnamed;

/**
 * Receiver for ad completion.
 * 
 */
public interface AdListener {

	/**
	 * Notification to the AdListener that the ad has returned successfully.
	 */
	public void onAdReceived(BaseAd ad);

	/**
	 * Notification to the AdListener that the ad request failed.
	 */
	public void onAdFailed(BaseAd ad);
}
