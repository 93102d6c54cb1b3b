/*
 * Holds the four URLs that AdRequestBuilder.buildAds fills in: main, call-flakes, in-app offer
 * wall and device page. Plain getters and setters with no checks; a URL that is never set stays
 * null.
 */
package unnamed;

public class AdResponse
{
    private String mainUrl;
    private String callFlakesUrl;
    private String inAppOfferWallUrl;
    private String devicePageUrl;

    public String getMainUrl()
    {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl)
    {
        this.mainUrl = mainUrl;
    }

    public String getCallFlakesUrl()
    {
        return callFlakesUrl;
    }

    public void setCallFlakesUrl(String callFlakesUrl)
    {
        this.callFlakesUrl = callFlakesUrl;
    }

    public String getInAppOfferWallUrl()
    {
        return inAppOfferWallUrl;
    }

    public void setInAppOfferWallUrl(String inAppOfferWallUrl)
    {
        this.inAppOfferWallUrl = inAppOfferWallUrl;
    }

    public String getDevicePageUrl()
    {
        return devicePageUrl;
    }

    public void setDevicePageUrl(String devicePageUrl)
    {
        this.devicePageUrl = devicePageUrl;
    }
}
