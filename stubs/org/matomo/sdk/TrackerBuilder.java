// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk;

/** Makes a Tracker for one API URL and site. */
public class TrackerBuilder {

    private final String mApiUrl;
    private final int mSiteId;

    private TrackerBuilder(String apiUrl, int siteId) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    /**
     * Ignores matomo, from which the SDK's builder takes its context.
     */
    public Tracker build(Matomo matomo) {
        return new Tracker(mApiUrl, mSiteId);
    }
}
