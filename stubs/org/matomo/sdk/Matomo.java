// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk;

import android.content.Context;

/** The app's one Matomo instance. */
public class Matomo {

    private static Matomo sInstance;

    /**
     * Ignores the context, which the SDK keeps.
     */
    public static synchronized Matomo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Matomo();
        }
        return sInstance;
    }
}
