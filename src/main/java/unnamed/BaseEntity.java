package unnamed;

/**
 * Common root of the request and response objects sent to and read from the ad server.
 */
public abstract class BaseEntity {
}
