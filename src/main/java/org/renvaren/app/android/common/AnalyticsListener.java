/*
 * Declares the callbacks through which the app hands its analytics events, global attributes and
 * session changes to one provider's listener. In the shown tests, a listener is first given its
 * provider through onInitialise and only then receives events. Each event callback takes the
 * matching event type and reads that event's name and attributes.
 */
package org.renvaren.app.android.common;

import org.renvaren.app.lib.common.analytics.AnalyticsEventAddUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;
import org.renvaren.app.lib.common.analytics.AnalyticsEventRegisterUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventScreenView;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareApp;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareContent;
import org.renvaren.app.lib.common.config.AnalyticsProvider;

/**
 * Receives the app's analytics events and passes them on to one analytics provider.
 */
public interface AnalyticsListener {

    void onInitialise(AnalyticsProvider analyticsProvider);

    void setGlobalAttribute(String key, String value);

    void onScreenView(AnalyticsEventScreenView event);

    void onAudioPlay(AnalyticsEventAudioPlay event);

    void onAudioDuration(AnalyticsEventAudioDuration event);

    void onShareApp(AnalyticsEventShareApp event);

    void onShareContent(AnalyticsEventShareContent event);

    void onAddUser(AnalyticsEventAddUser event);

    void onRegisterUser(AnalyticsEventRegisterUser event);

    void onSessionPause();

    void onSessionResume();
}
