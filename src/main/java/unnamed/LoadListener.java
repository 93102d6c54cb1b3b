package unnamed;

/**
 * Callbacks for the start and end of an AbstractOfferLoader load, each given the loader.
 */
public interface LoadListener
{
    void onLoadStarted(AbstractOfferLoader offerLoader);

    void onLoadFinished(AbstractOfferLoader offerLoader);
}
