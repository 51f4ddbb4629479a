// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk;

import android.content.Context;

/** The app's one Matomo instance, holding its application context. */
public class Matomo {

    private static Matomo sInstance;

    private final Context mContext;

    private Matomo(Context context) {
        mContext = context;
    }

    public static synchronized Matomo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Matomo(context.getApplicationContext());
        }
        return sInstance;
    }
}
