package unnamed;

/**
 * The name the offer loader uses for AdDetails.
 */
public class AdDetails3 extends AdDetails {
}
