// Stand-in for the Matomo Android SDK, which no registry reachable here serves: only what
// MatomoAnalyticsListener calls.
package org.matomo.sdk;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Queues hits for one site and sends them to the API URL as HTTP GET requests from a background
 * thread, once every dispatch interval.
 */
public class Tracker {

    private static final long DEFAULT_DISPATCH_INTERVAL_MS = 120_000;

    private final String mApiUrl;
    private final int mSiteId;
    private final List<String> mQueue = new ArrayList<>();
    private final Thread mDispatcher = new Thread(this::dispatchLoop, "matomo-dispatcher");
    private volatile long mDispatchInterval = DEFAULT_DISPATCH_INTERVAL_MS;
    private boolean mNewSession;

    Tracker(String apiUrl, int siteId) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
        mDispatcher.setDaemon(true);
        mDispatcher.start();
    }

    /**
     * A negative interval makes sleep throw and ends the dispatcher, whereas the SDK treats -1 as
     * dispatching only on request.
     */
    public void setDispatchInterval(long dispatchInterval) {
        mDispatchInterval = dispatchInterval;
        // Wakes the dispatcher so that it waits the new interval.
        mDispatcher.interrupt();
    }

    /** The next hit opens a new visit. */
    public synchronized void startNewSession() {
        mNewSession = true;
    }

    public synchronized void track(TrackMe trackMe) {
        Map<String, String> parameters = trackMe.toMap();
        // Adds only idsite, rec and new_visit; the SDK's tracker also adds parameters such as the
        // visitor id _id and the screen resolution res.
        parameters.put("idsite", String.valueOf(mSiteId));
        parameters.put("rec", "1");
        if (mNewSession) {
            parameters.put("new_visit", "1");
            mNewSession = false;
        }
        StringJoiner query = new StringJoiner("&");
        parameters.forEach((name, value) -> query.add(URLEncoder.encode(name, StandardCharsets.UTF_8)
            + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8)));
        mQueue.add(query.toString());
    }

    private void dispatchLoop() {
        while (true) {
            try {
                Thread.sleep(mDispatchInterval);
            } catch (InterruptedException e) {
                continue;
            }
            List<String> batch;
            synchronized (this) {
                batch = new ArrayList<>(mQueue);
                mQueue.clear();
            }
            for (int i = 0; i < batch.size(); i++) {
                try {
                    HttpURLConnection connection =
                        (HttpURLConnection) new URL(mApiUrl + "?" + batch.get(i)).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // The server can't be reached: keep the hits not sent for the next round.
                    Log.w("MatomoTracker", "dispatch failed: " + e);
                    synchronized (this) {
                        mQueue.addAll(0, batch.subList(i, batch.size()));
                    }
                    break;
                }
            }
        }
    }
}
