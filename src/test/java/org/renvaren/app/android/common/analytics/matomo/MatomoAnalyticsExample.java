/*
 * Sends one event of every kind through a Matomo listener, so that the resulting hits can be
 * watched on a running server. It fills the provider parameters and initialises the listener. It
 * then stamps each event with a fixed location through located, which relies on filled to copy
 * name and value pairs into the event's attributes. The final sleep gives the tracker's background
 * dispatcher time to send before the test ends.
 */
package org.renvaren.app.android.common.analytics.matomo;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAddUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;
import org.renvaren.app.lib.common.analytics.AnalyticsEventBase;
import org.renvaren.app.lib.common.analytics.AnalyticsEventRegisterUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventScreenView;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareApp;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareContent;
import org.renvaren.app.lib.common.config.AnalyticsProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's part: sends one event of each kind through MatomoAnalyticsListener to the Matomo
 * server at the system property matomo.url. Run by mvn -q test -Dtest=MatomoAnalyticsExample.
 */
@RunWith(RobolectricTestRunner.class)
public class MatomoAnalyticsExample {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the app debuggable. The listener test ties this to planting a Timber debug tree,
        // and the sleep below ties it to the shorter debug dispatch interval.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Prints Android log output, such as the tracker's dispatch warnings, to the console.
        ShadowLog.stream = System.out;

        AnalyticsProvider provider = new AnalyticsProvider();
        // Defaults to port 8765, the port MatomoServer.main listens on when given no argument.
        provider.getParameters().put("api-url", System.getProperty("matomo.url", "http://localhost:8765"));
        provider.getParameters().put("site-id", "1");
        provider.getParameters().put("dim-start", "1");
        MatomoAnalyticsListener listener = new MatomoAnalyticsListener(app);
        listener.onInitialise(provider);

        listener.onScreenView(located(new AnalyticsEventScreenView("Reading")));
        listener.onAudioPlay(located(new AnalyticsEventAudioPlay(), "damId", "ENGESVN2DA", "access", "stream"));
        AnalyticsEventAudioDuration audioDuration =
            located(new AnalyticsEventAudioDuration(), "damId", "ENGESVN2DA", "access", "stream");
        audioDuration.getMetrics().put("playDuration", 42);
        listener.onAudioDuration(audioDuration);
        listener.onShareApp(located(new AnalyticsEventShareApp(),
            "shareType", "link", "shareAppName", "Reader", "shareAppVersion", "2.1"));
        listener.onShareContent(located(new AnalyticsEventShareContent(), "contentType", "verse"));
        listener.onAddUser(located(new AnalyticsEventAddUser(),
            "addUserAppName", "Reader", "addUserAppVersion", "2.1", "addUserAdminId", "admin-7"));
        // The listener test sends this event and expects no hit for it.
        listener.onRegisterUser(located(new AnalyticsEventRegisterUser()));
        listener.onSessionPause();
        listener.onSessionResume();

        // Past the 5 s debug dispatch interval, so that the hits reach the server.
        Thread.sleep(7_000);
    }

    /** The event at John 3:16, with the given attributes, names and values in turn. */
    private static <T extends AnalyticsEventBase> T located(T event, String... attributes) {
        // Adds the given attributes first and the location last, so a given chapter of "5" ends up
        // as "3".
        return filled(filled(event, attributes), "bookCol", "NT", "bookId", "JHN", "chapter", "3", "verse", "16");
    }

    /**
     * Puts attributes[0] to attributes[1], attributes[2] to attributes[3] and so on. A repeated
     * name keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException on the
     * last name.
     */
    static <T extends AnalyticsEventBase> T filled(T event, String... attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            event.getAttributes().put(attributes[i], attributes[i + 1]);
        }
        return event;
    }
}
