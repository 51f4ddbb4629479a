package org.renvaren.app.android.common.analytics.matomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.common.analytics.matomo.MatomoAnalyticsExample.filled;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.server.MatomoServer;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAddUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;
import org.renvaren.app.lib.common.analytics.AnalyticsEventRegisterUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventScreenView;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareApp;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareContent;
import org.renvaren.app.lib.common.config.AnalyticsProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MatomoAnalyticsListenerTest {

    /**
     * Shared by all tests, so setUp clears its hits before each one.
     */
    private static MatomoServer sServer;
    private Application mApp;

    @BeforeClass
    public static void startServer() throws IOException {
        sServer = new MatomoServer(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Debuggable before each test, which the example ties to a 5 s dispatch interval that
        // awaitHits outwaits.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        sServer.getHits().clear();
    }

    @Test
    public void eachTrackedEventSendsOneHitWithItsDimensions() throws InterruptedException {
        MatomoAnalyticsListener listener = initialised("http://localhost:" + sServer.getPort(), "3", null);
        // No asserted hit carries OT: screen_view keeps the event's NT, and audio_play, which has
        // no bookCol, has no dimension1.
        listener.setGlobalAttribute("bookCol", "OT");
        // Seven events follow, but only six hits are awaited and the first is screen_view, so
        // register_user sends no hit.
        listener.onRegisterUser(filled(new AnalyticsEventRegisterUser(), "bookCol", "NT"));
        // The blank verse yields no dimension4 in the first hit, just as the empty access below
        // gives no dimension6 in the third.
        listener.onScreenView(filled(new AnalyticsEventScreenView("Reading"),
            "bookCol", "NT", "bookId", "JHN", "chapter", "3", "verse", " "));
        listener.onAudioPlay(filled(new AnalyticsEventAudioPlay(), "bookId", "JHN", "damId", "D1", "access", "stream"));
        listener.onAudioDuration(filled(new AnalyticsEventAudioDuration(), "chapter", "3", "damId", "D1", "access", ""));
        // contentType gives no dimension10 here; it is sent for share_content only.
        listener.onShareApp(filled(new AnalyticsEventShareApp(), "verse", "16",
            "shareType", "link", "shareAppName", "Reader", "shareAppVersion", "2.1", "contentType", "verse"));
        listener.onShareContent(filled(new AnalyticsEventShareContent(), "contentType", "verse"));
        listener.onAddUser(filled(new AnalyticsEventAddUser(),
            "addUserAppName", "Reader", "addUserAppVersion", "2.1", "addUserAdminId", "7"));

        List<Map<String, String>> hits = awaitHits(6);
        // With dim-start unset, dimensions count from 1 in this order: bookCol 1, bookId 2,
        // chapter 3, verse 4, damId 5, access 6, shareType 7 through shareAppVersion 9,
        // contentType 10, and the addUser fields 11 to 13. Only the first hit opens a new visit.
        assertEquals(Map.of("e_c", "app", "e_a", "screen_view", "idsite", "3", "rec", "1", "new_visit", "1",
            "dimension1", "NT", "dimension2", "JHN", "dimension3", "3"), hits.get(0));
        assertEquals(Map.of("e_c", "app", "e_a", "audio_play", "idsite", "3", "rec", "1",
            "dimension2", "JHN", "dimension5", "D1", "dimension6", "stream"), hits.get(1));
        assertEquals(Map.of("e_c", "app", "e_a", "audio_duration", "idsite", "3", "rec", "1",
            "dimension3", "3", "dimension5", "D1"), hits.get(2));
        assertEquals(Map.of("e_c", "app", "e_a", "share_app", "idsite", "3", "rec", "1",
            "dimension4", "16", "dimension7", "link", "dimension8", "Reader", "dimension9", "2.1"), hits.get(3));
        assertEquals(Map.of("e_c", "app", "e_a", "share_content", "idsite", "3", "rec", "1",
            "dimension10", "verse"), hits.get(4));
        assertEquals(Map.of("e_c", "app", "e_a", "add_user", "idsite", "3", "rec", "1",
            "dimension11", "Reader", "dimension12", "2.1", "dimension13", "7"), hits.get(5));
    }

    @Test
    public void initialiseResolvesApiUrlSiteIdAndDimensionStart() throws InterruptedException {
        String server = "http://localhost:" + sServer.getPort();
        // A trailing slash still reaches /matomo.php. A site-id of not-a-number gives idsite 0,
        // and dim-start 5 shifts every dimension by 4, so bookId goes to dimension6 and
        // addUserAdminId to dimension17.
        initialised(server + "/", "not-a-number", "5")
            .onAddUser(filled(new AnalyticsEventAddUser(), "bookId", "JHN", "addUserAdminId", "7"));
        // A URL already ending in /matomo.php still reaches that path, and a blank dim-start falls
        // back to 1, leaving bookId at dimension2.
        initialised(server + "/matomo.php", "9", " ")
            .onScreenView(filled(new AnalyticsEventScreenView("Reading"), "bookId", "JHN"));

        List<Map<String, String>> hits = awaitHits(2);
        // Each hit is found with contains, so the order in which the two arrive does not matter;
        // both carry new_visit.
        assertTrue(hits.toString(), hits.contains(Map.of("e_c", "app", "e_a", "add_user", "idsite", "0",
            "rec", "1", "new_visit", "1", "dimension6", "JHN", "dimension17", "7")));
        assertTrue(hits.toString(), hits.contains(Map.of("e_c", "app", "e_a", "screen_view", "idsite", "9",
            "rec", "1", "new_visit", "1", "dimension2", "JHN")));
    }

    @Test
    public void debugBuildPlantsOneDebugTreeAndReleaseBuildNone() {
        // Timber's forest is global, so trees planted by earlier listeners are removed first.
        Timber.uprootAll();
        mApp.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        new MatomoAnalyticsListener(mApp);
        assertTrue(Timber.forest().isEmpty());

        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Two debug constructions still leave one DebugTree, so a later construction plants no
        // further tree.
        new MatomoAnalyticsListener(mApp);
        new MatomoAnalyticsListener(mApp);
        assertEquals(1, Timber.forest().size());
        assertTrue(Timber.forest().get(0) instanceof Timber.DebugTree);
    }

    private MatomoAnalyticsListener initialised(String apiUrl, String siteId, String dimStart) {
        AnalyticsProvider provider = new AnalyticsProvider();
        provider.getParameters().put("api-url", apiUrl);
        provider.getParameters().put("site-id", siteId);
        provider.getParameters().put("dim-start", dimStart);
        MatomoAnalyticsListener listener = new MatomoAnalyticsListener(mApp);
        listener.onInitialise(provider);
        return listener;
    }

    /** Waits, 20 s at most, until the server has kept the given number of hits. */
    private static List<Map<String, String>> awaitHits(int count) throws InterruptedException {
        // Polls every 100 ms for up to 20 s.
        long deadline = System.currentTimeMillis() + 20_000;
        while (sServer.getHits().size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // Fails, listing the hits, when too few came in time or when more than expected have
        // arrived by now.
        assertEquals(sServer.getHits().toString(), count, sServer.getHits().size());
        return sServer.getHits();
    }
}
