package unnamed;

/**
 * The name the list ads use for AdDetails.
 */
public class AdDetails2 extends AdDetails {
}
