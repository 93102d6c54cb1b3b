/*
 * EulaManager calls at most one of these for each check that returns false.
 */
package unnamed;

/**
 * Told of the user's answer to the end-user agreement.
 */
public interface EulaCallback {
	void onEulaAccepted();

	void onEulaRejected();
}
