// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** One hit's parameters. */
public class TrackMe {

    private final Map<String, String> mParameters = new LinkedHashMap<>();

    public TrackMe set(String name, String value) {
        mParameters.put(name, value);
        return this;
    }

    Map<String, String> toMap() {
        return new LinkedHashMap<>(mParameters);
    }
}
