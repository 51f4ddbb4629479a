/*
 * Turns the app's analytics events into Matomo event hits. onInitialise reads the api-url, site-id
 * and dim-start parameters, then creates the cached tracker through getTracker and starts a
 * session. getTracker builds the tracker from the stored URL and site ID on its first call only,
 * so those values must be set before that call. Each handler builds a new TrackMe, adds the book,
 * chapter and verse dimensions plus those for its event type, and sends an event in category "app"
 * whose action is the event name. It then writes the attributes to the Android log.
 */
package org.renvaren.app.android.common.analytics.matomo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Map;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.CustomDimension;
import org.matomo.sdk.extra.TrackHelper;
import org.renvaren.app.android.common.AnalyticsListener;
import org.renvaren.app.android.common.utils.FileUtils;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAddUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;
import org.renvaren.app.lib.common.analytics.AnalyticsEventBase;
import org.renvaren.app.lib.common.analytics.AnalyticsEventRegisterUser;
import org.renvaren.app.lib.common.analytics.AnalyticsEventScreenView;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareApp;
import org.renvaren.app.lib.common.analytics.AnalyticsEventShareContent;
import org.renvaren.app.lib.common.config.AnalyticsProvider;
import org.renvaren.app.lib.common.utils.StringUtils;

import timber.log.Timber;

/**
 * Sends analytics events to a Matomo server.
 */
public class MatomoAnalyticsListener implements AnalyticsListener {

    /**
     * Category shared by every event this listener sends; the event name is used as the action.
     */
    private static final String CATEGORY_APP = "app";
    // Custom dimension offsets, added to the configured starting dimension index.
    private static final int DIMENSION_BOOK_COLLECTION = 0;
    private static final int DIMENSION_BOOK_ID = 1;
    private static final int DIMENSION_CHAPTER = 2;
    private static final int DIMENSION_VERSE = 3;
    private static final int DIMENSION_DAMID = 4;
    private static final int DIMENSION_ACCESS = 5;
    private static final int DIMENSION_SHARE_TYPE = 6;
    private static final int DIMENSION_SHARE_APP_NAME = 7;
    private static final int DIMENSION_SHARE_APP_VERSION = 8;
    private static final int DIMENSION_CONTENT_TYPE = 9;
    private static final int DIMENSION_ADD_USER_APP_NAME = 10;
    private static final int DIMENSION_ADD_USER_APP_VERSION = 11;
    /**
     * With the default start of 1, offsets 0 to 12 map to dimensions 1 to 13; with dim-start 5,
     * the book ID goes to dimension 6 and the add-user admin ID to dimension 17.
     */
    private static final int DIMENSION_ADD_USER_ADMIN_ID = 12;

    // In debug builds, dispatch events more frequently.
    private static final long DEBUG_DISPATCH_INTERVAL_MS = 5_000;

    /**
     * Used only to obtain the Matomo singleton when the tracker is first built.
     */
    private final Context mContext;
    /**
     * Computed once at construction; it decides whether Timber gets a debug tree and whether the
     * shorter dispatch interval is applied.
     */
    private final boolean mIsDebug;
    /**
     * Set by onInitialise to the endpoint form of the configured URL and read by getTracker.
     */
    private String mApiUrl;
    private String mSiteId;
    /**
     * Base index that every dimension offset above is added to.
     */
    private int mDimensionStart;
    /**
     * Created lazily and then reused by every event; it is only assigned inside the synchronized
     * getTracker.
     */
    private Tracker mTracker;

    public MatomoAnalyticsListener(Context context) {
        mContext = context;
        // Bit test on the application flags: any nonzero result means the app was built
        // debuggable.
        mIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Enable Timber debug logging for the MATOMO library only in debug builds and
        // avoid planting a DebugTree if one is already installed.
        if (mIsDebug && Timber.forest().isEmpty()) {
            Timber.plant(new Timber.DebugTree());
            Timber.d("matomo-analytics: debug logging of MATOMO library");
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Later changes to
     * mApiUrl or mSiteId do not affect the tracker once it exists.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            // The site ID string is parsed with 0 as the fallback passed to parseToInt, so a value
            // of "3" gives site 3.
            mTracker = TrackerBuilder.createDefault(mApiUrl,
                StringUtils.parseToInt(mSiteId, 0))
                .build(Matomo.getInstance(mContext));
            if (mIsDebug) {
                // Debug builds send queued hits every 5 seconds instead of waiting for the SDK's
                // own interval.
                mTracker.setDispatchInterval(DEBUG_DISPATCH_INTERVAL_MS);
            }
            Log.i("AB-Analytics", "matomo-analytics: Tracker created with API Url: " + mApiUrl
                + " and Site ID: " + mSiteId);
        }
        return mTracker;
    }

    /** Ensure the configured api-url points at the matomo.php tracking endpoint. */
    private String getMatomoApiUrl(String matomoUrl) {
        String matomoApiUrl = matomoUrl;
        if (!matomoApiUrl.endsWith("/matomo.php")) {
            matomoApiUrl = FileUtils.fileSep(matomoApiUrl, "matomo.php");
        }
        return matomoApiUrl;
    }

    @Override
    public void onInitialise(AnalyticsProvider analyticsProvider) {
        // Provider parameters are plain strings keyed by name; a missing key yields null.
        String matomoUrl = analyticsProvider.getParameters().get("api-url");
        mApiUrl = getMatomoApiUrl(matomoUrl);
        mSiteId = analyticsProvider.getParameters().get("site-id");

        // Starting custom dimension index; the dimensions are used sequentially from here.
        // If not provided, 1 is used.
        String dimStart = analyticsProvider.getParameters().get("dim-start");
        // A blank or absent dim-start gives 1. A value of "4" gives 4, and a value that cannot be
        // parsed falls back to 1 through parseToInt.
        mDimensionStart = StringUtils.isNotBlank(dimStart) ? StringUtils.parseToInt(dimStart, 1) : 1;

        Log.i("AB-Analytics", String.format("matomo-analytics: onInitialise: API Url=%s, Site ID=%s", mApiUrl, mSiteId));

        // Create the tracker and start a fresh session now that we have config.
        getTracker().startNewSession();
    }

    /**
     * Not used by this listener; dimensions are applied to each event.
     */
    @Override
    public void setGlobalAttribute(String key, String value) {
    }

    /**
     * Set base custom dimensions (book collection, book, chapter, verse) on a TrackMe
     * for every event type.
     */
    private void applyBaseCustomDimensions(TrackMe trackMe, AnalyticsEventBase event) {
        // Each lookup may return null; isNotBlank skips null and blank values, so the TrackMe
        // simply lacks that dimension.
        Map<String, String> attributes = event.getAttributes();

        String bookCollection = attributes.get("bookCol");
        if (StringUtils.isNotBlank(bookCollection)) {
            // With mDimensionStart 1, the book collection is stored in dimension 1, book ID in 2,
            // chapter in 3 and verse in 4.
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_BOOK_COLLECTION, bookCollection);
        }

        String bookId = attributes.get("bookId");
        if (StringUtils.isNotBlank(bookId)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_BOOK_ID, bookId);
        }

        String chapter = attributes.get("chapter");
        if (StringUtils.isNotBlank(chapter)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_CHAPTER, chapter);
        }

        String verse = attributes.get("verse");
        if (StringUtils.isNotBlank(verse)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_VERSE, verse);
        }
    }

    /** Set audio-specific dimensions on a TrackMe. */
    private void applyAudioDimensions(TrackMe trackMe, Map<String, String> attributes) {
        // With mDimensionStart 1, damId goes to dimension 5 and access to dimension 6.
        String damId = attributes.get("damId");
        if (StringUtils.isNotBlank(damId)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_DAMID, damId);
        }

        String access = attributes.get("access");
        if (StringUtils.isNotBlank(access)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_ACCESS, access);
        }
    }

    /** Set share-specific dimensions on a TrackMe. */
    private void applyShareDimensions(TrackMe trackMe, Map<String, String> attributes) {
        // With mDimensionStart 1, share type, app name and app version go to dimensions 7, 8 and
        // 9.
        String shareType = attributes.get("shareType");
        if (StringUtils.isNotBlank(shareType)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_SHARE_TYPE, shareType);
        }

        String shareAppName = attributes.get("shareAppName");
        if (StringUtils.isNotBlank(shareAppName)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_SHARE_APP_NAME, shareAppName);
        }

        String shareAppVersion = attributes.get("shareAppVersion");
        if (StringUtils.isNotBlank(shareAppVersion)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_SHARE_APP_VERSION, shareAppVersion);
        }
    }

    /** Set content type dimension on a TrackMe. */
    private void applyContentTypeDimension(TrackMe trackMe, Map<String, String> attributes) {
        // With mDimensionStart 1, the content type goes to dimension 10.
        String contentType = attributes.get("contentType");
        if (StringUtils.isNotBlank(contentType)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_CONTENT_TYPE, contentType);
        }
    }

    /** Set add-user-specific dimensions on a TrackMe. */
    private void applyAddUserDimensions(TrackMe trackMe, Map<String, String> attributes) {
        // With mDimensionStart 1, app name, app version and admin ID go to dimensions 11, 12 and
        // 13.
        String addUserAppName = attributes.get("addUserAppName");
        if (StringUtils.isNotBlank(addUserAppName)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_ADD_USER_APP_NAME, addUserAppName);
        }

        String addUserAppVersion = attributes.get("addUserAppVersion");
        if (StringUtils.isNotBlank(addUserAppVersion)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_ADD_USER_APP_VERSION, addUserAppVersion);
        }

        String addUserAdminId = attributes.get("addUserAdminId");
        if (StringUtils.isNotBlank(addUserAdminId)) {
            CustomDimension.setDimension(trackMe, mDimensionStart + DIMENSION_ADD_USER_ADMIN_ID, addUserAdminId);
        }
    }

    @Override
    public void onScreenView(AnalyticsEventScreenView event) {
        // The first handler call after onInitialise reuses the tracker created there.
        Tracker tracker = getTracker();
        // The screen name only appears in the log line below; it is not part of the Matomo hit.
        String screenName = event.getScreenName();
        // A fresh TrackMe per event keeps dimensions from one event from carrying over into the
        // next.
        TrackMe trackMe = new TrackMe();
        applyBaseCustomDimensions(trackMe, event);
        // Records the hit on the tracker with category "app" and the event name as action; the SDK
        // dispatches it later on its interval.
        TrackHelper.track(trackMe)
            .event(CATEGORY_APP, event.getEventName())
            .with(tracker);
        Log.i("AB-Analytics", String.format("matomo-analytics: Screen View: %s (bookCol=%s, bookId=%s, chapter=%s, verse=%s)",
            screenName,
            event.getAttributes().get("bookCol"),
            event.getAttributes().get("bookId"),
            event.getAttributes().get("chapter"),
            event.getAttributes().get("verse")));
    }

    @Override
    public void onAudioPlay(AnalyticsEventAudioPlay event) {
        Tracker tracker = getTracker();
        Map<String, String> attributes = event.getAttributes();
        TrackMe trackMe = new TrackMe();
        applyBaseCustomDimensions(trackMe, event);
        // Audio plays carry the base dimensions plus the damId and access dimensions.
        applyAudioDimensions(trackMe, attributes);
        TrackHelper.track(trackMe)
            .event(CATEGORY_APP, event.getEventName())
            .with(tracker);
        String access = attributes.get("access");
        String damId = attributes.get("damId");
        Log.i("AB-Analytics", String.format("matomo-analytics: Audio Play (access=%s, damId=%s, bookCol=%s, bookId=%s, chapter=%s, verse=%s)",
            access, damId,
            attributes.get("bookCol"),
            attributes.get("bookId"),
            attributes.get("chapter"),
            attributes.get("verse")));
    }

    @Override
    public void onAudioDuration(AnalyticsEventAudioDuration event) {
        Tracker tracker = getTracker();
        Map<String, String> attributes = event.getAttributes();
        // The playDuration metric is only written to the log and is not sent to Matomo.
        Map<String, Integer> metrics = event.getMetrics();
        TrackMe trackMe = new TrackMe();
        applyBaseCustomDimensions(trackMe, event);
        applyAudioDimensions(trackMe, attributes);
        TrackHelper.track(trackMe)
            .event(CATEGORY_APP, event.getEventName())
            .with(tracker);
        Integer duration = metrics.get("playDuration");
        String damId = attributes.get("damId");
        // If playDuration is absent, %d receives null and the log shows the text "null" rather
        // than failing.
        Log.i("AB-Analytics", String.format("matomo-analytics: Audio Duration (duration=%d, damId=%s, bookCol=%s, bookId=%s, chapter=%s, verse=%s)",
            duration, damId,
            attributes.get("bookCol"),
            attributes.get("bookId"),
            attributes.get("chapter"),
            attributes.get("verse")));
    }

    @Override
    public void onShareApp(AnalyticsEventShareApp event) {
        Tracker tracker = getTracker();
        Map<String, String> attributes = event.getAttributes();
        TrackMe trackMe = new TrackMe();
        applyBaseCustomDimensions(trackMe, event);
        // Share-app events add share type, app name and app version to the base dimensions.
        applyShareDimensions(trackMe, attributes);
        TrackHelper.track(trackMe)
            .event(CATEGORY_APP, event.getEventName())
            .with(tracker);
        String shareType = attributes.get("shareType");
        String shareAppName = attributes.get("shareAppName");
        String shareAppVersion = attributes.get("shareAppVersion");
        Log.i("AB-Analytics", String.format("matomo-analytics: Share App (type=%s, appName=%s, appVersion=%s, bookCol=%s, bookId=%s, chapter=%s, verse=%s)",
            shareType, shareAppName, shareAppVersion,
            attributes.get("bookCol"),
            attributes.get("bookId"),
            attributes.get("chapter"),
            attributes.get("verse")));
    }

    @Override
    public void onShareContent(AnalyticsEventShareContent event) {
        Tracker tracker = getTracker();
        Map<String, String> attributes = event.getAttributes();
        TrackMe trackMe = new TrackMe();
        applyBaseCustomDimensions(trackMe, event);
        // Share-content events add only the content type dimension to the base ones.
        applyContentTypeDimension(trackMe, attributes);
        TrackHelper.track(trackMe)
            .event(CATEGORY_APP, event.getEventName())
            .with(tracker);
        String contentType = attributes.get("contentType");
        Log.i("AB-Analytics", String.format("matomo-analytics: Share Content (contentType=%s, bookCol=%s, bookId=%s, chapter=%s, verse=%s)",
            contentType,
            attributes.get("bookCol"),
            attributes.get("bookId"),
            attributes.get("chapter"),
            attributes.get("verse")));
    }

    @Override
    public void onAddUser(AnalyticsEventAddUser event) {
        Tracker tracker = getTracker();
        Map<String, String> attributes = event.getAttributes();
        TrackMe trackMe = new TrackMe();
        applyBaseCustomDimensions(trackMe, event);
        // Add-user events add the app name, app version and admin ID dimensions.
        applyAddUserDimensions(trackMe, attributes);
        TrackHelper.track(trackMe)
            .event(CATEGORY_APP, event.getEventName())
            .with(tracker);
        String appName = attributes.get("addUserAppName");
        String appVersion = attributes.get("addUserAppVersion");
        String adminId = attributes.get("addUserAdminId");
        Log.i("AB-Analytics", String.format("matomo-analytics: Add User (appName=%s, appVersion=%s, adminId=%s, bookCol=%s, bookId=%s, chapter=%s, verse=%s)",
            appName, appVersion, adminId,
            attributes.get("bookCol"),
            attributes.get("bookId"),
            attributes.get("chapter"),
            attributes.get("verse")));
    }

    /**
     * Nothing is sent or logged for registrations.
     */
    @Override
    public void onRegisterUser(AnalyticsEventRegisterUser event) {
        // User registration is not tracked by this listener.
    }

    /**
     * No tracker call is made, so pausing neither ends the session nor flushes queued hits.
     */
    @Override
    public void onSessionPause() {
        // Sessions are managed by the Matomo SDK; logged only.
        Log.i("AB-Analytics", "matomo-analytics: onSessionPause");
    }

    /**
     * Resuming does not start a new session; only onInitialise calls startNewSession.
     */
    @Override
    public void onSessionResume() {
        // Sessions are managed by the Matomo SDK; logged only.
        Log.i("AB-Analytics", "matomo-analytics: resumeSession");
    }
}
