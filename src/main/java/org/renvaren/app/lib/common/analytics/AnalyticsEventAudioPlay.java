/*
 * An event named audio_play, with no fields beyond its base attributes.
 */
package org.renvaren.app.lib.common.analytics;

public class AnalyticsEventAudioPlay extends AnalyticsEventBase {

    public AnalyticsEventAudioPlay() {
        super("audio_play");
    }
}
