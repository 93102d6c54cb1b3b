/*
 * Offer loader that starts a HomeLoadTask and reports true once the base class load accepts the
 * request, and false otherwise. It holds the offer list that setOffers stores, null until set.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class OfferLoader extends AbstractOfferLoader
{
    private List<AdDetails> offers = null;

    public OfferLoader(Context ctx)
    {
        super(ctx);
    }

    @Override
    public boolean load(AdPreferences2 adPreferences, LoadListener adListener)
    {
        if (!super.load(adPreferences, adListener)) {
            return false;
        }
        executeTask(adPreferences, adListener);
        return true;
    }

    /**
     * Called only after super.load returned true; a subclass may override it to run another task.
     */
    protected void executeTask(AdPreferences2 adPreferences, LoadListener adListener)
    {
        new HomeLoadTask(context, this, adPreferences, adListener).execute();
    }

    public void setOffers(List<AdDetails> offers)
    {
        this.offers = offers;
    }

    public List<AdDetails> getOffers()
    {
        return offers;
    }
}
