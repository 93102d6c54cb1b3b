/*
 * Assembles four ad URLs into an AdResponse: a fixed portal URL carrying the stored user agent,
 * and three placement URLs made of a base URL plus a GetAdRequest3 query string. buildAds starts
 * an OfferLoader first and does not wait for it or keep it. Each placement URL falls back to a
 * hand-built query if the query-string conversion throws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class AdRequestBuilder
{
    private Context context;
    private AdPreferences2 settings;

    public AdRequestBuilder(Context context, AdPreferences2 settings)
    {
        this.context = context;
        this.settings = settings;
    }

    public AdResponse buildAds()
    {
        new OfferLoader(context).start();
        AdResponse adResponse;

        // Building main ad URL
        String userAgent = PrefsStore.getPref(context, "User-Agent", "");

        adResponse = new AdResponse();
        // Spaces and plus signs in the stored user agent both become %20 and other characters pass
        // unchanged; the empty default leaves "&userAgent=" with no value.
        adResponse.setMainUrl(baseUrl() + "&userAgent=" + userAgent.replace(" ", "%20").replace("+", "%20"));

        //  Building InApp Offer Wall ad URL
        adResponse.setInAppOfferWallUrl(buildUrl(AdPreferences2.Placement.INAPP_OFFER_WALL, false, "http://www.banners.example/1.3/gethtmlad", 10));

        // Building CallFlakes ad URL
        adResponse.setCallFlakesUrl(buildUrl(AdPreferences2.Placement.CALLFLAKES, true, "http://www.banners.example/1.3/gethtmlad", 1));

        // Building DevicePage ad URL
        adResponse.setDevicePageUrl(buildUrl(AdPreferences2.Placement.DEVICE_PAGE, false, "http://www.banners.example/tracking/optout/vendor", 1));

        return adResponse;
    }

    /**
     * Each call builds a fresh GetAdRequest3 from the context and the preferences for the
     * placement; buildAds asks for 10 ads for the offer wall and 1 for the others, and only
     * CALLFLAKES adds the screen size.
     */
    private String buildUrl(AdPreferences2.Placement placement, boolean withScreenSize, String url, int adsNumber)
    {
        GetAdRequest3 getAdRequest = new GetAdRequest3();
        getAdRequest.initFromContext(context);
        getAdRequest.loadPreferences(settings, placement);
        getAdRequest.setAdsNumber(adsNumber);
        if (withScreenSize) addScreenSize(getAdRequest);
        if (getAdRequest != null) {
            try {
                url = url + getAdRequest.toQueryString();
            } catch (Exception e) {
                // When toQueryString throws, a minimal query is built by hand from the device and
                // app ids, fixed referrer placeholders and the placement's toString.
                url = url + "?publisherId=" + RequestUtils.getDevId(context) + "&productId=" + RequestUtils.getAppId(context)
                  + "&referrerPublisherId=YOUR_PUBLISHER_ID&referrerProductId=YOUR_PUBLISHER_ID&os=android&placement=" + placement;
            }
        }
        return url;
    }

    private String baseUrl()
    {
        return "http://www.portal.example/?sourceid=14&prodid=YOUR_PRODUCT_ID&pubid=YOUR_PUBLISHER_ID";
    }

    private void addScreenSize(GetAdRequest3 getAdRequest)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point size = new Point();
            // Display.getSize exists from API 13; older devices read width and height one at a
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                wm.getDefaultDisplay().getSize(size);
            } else {
                size.x = wm.getDefaultDisplay().getWidth();
                size.y = wm.getDefaultDisplay().getHeight();
            }
            getAdRequest.setHeight(pxToDp(size.y));
            getAdRequest.setWidth(pxToDp(size.x));
        }
    }

    private int pxToDp(int px)
    {
        // Example: 1080 px at density 3.0 gives 360; a fraction of a dp is truncated.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }
}
