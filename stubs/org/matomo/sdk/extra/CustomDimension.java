// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;

public class CustomDimension {

    /** Sets the hit's parameter dimension<id>. */
    public static void setDimension(TrackMe trackMe, int id, String value) {
        // Sets any id; the SDK refuses ids below 1.
        trackMe.set("dimension" + id, value);
    }
}
