// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

/** Fills a hit, as in track(trackMe).event(category, action).with(tracker). */
public class TrackHelper {

    private final TrackMe mTrackMe;

    private TrackHelper(TrackMe trackMe) {
        mTrackMe = trackMe;
    }

    public static TrackHelper track(TrackMe trackMe) {
        return new TrackHelper(trackMe);
    }

    /**
     * Returns this helper, where the SDK returns a separate EventBuilder.
     */
    public TrackHelper event(String category, String action) {
        mTrackMe.set("e_c", category).set("e_a", action);
        return this;
    }

    /** Hands the hit to the tracker. */
    public void with(Tracker tracker) {
        tracker.track(mTrackMe);
    }
}
