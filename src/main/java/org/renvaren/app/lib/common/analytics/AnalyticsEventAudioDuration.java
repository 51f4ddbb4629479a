/*
 * An audio_duration event that also carries integer metrics, held in its own mutable map that
 * callers fill in place through getMetrics.
 */
package org.renvaren.app.lib.common.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventAudioDuration extends AnalyticsEventBase {

    private final Map<String, Integer> mMetrics = new HashMap<>();

    public AnalyticsEventAudioDuration() {
        super("audio_duration");
    }

    /** Numeric values of the event, such as playDuration. */
    public Map<String, Integer> getMetrics() {
        return mMetrics;
    }
}
