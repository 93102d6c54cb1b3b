package unnamed;

/**
 * Logging class with an empty implementation.
 *
 */
public class AppLog {
	/**
	 * Both methods discard their arguments, so calls have no effect.
	 */
	public static void log(int priority, String message){
		// Logging disabled
	}
	public static void logException(int priority, String message, Throwable throwable){
		// Logging disabled
	}
}
