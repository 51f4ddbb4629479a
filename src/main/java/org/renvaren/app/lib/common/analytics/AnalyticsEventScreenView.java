/*
 * A screen_view event that also holds the screen's name, fixed at construction, beside its base
 * attributes.
 */
package org.renvaren.app.lib.common.analytics;

public class AnalyticsEventScreenView extends AnalyticsEventBase {

    private final String mScreenName;

    public AnalyticsEventScreenView(String screenName) {
        super("screen_view");
        mScreenName = screenName;
    }

    public String getScreenName() {
        return mScreenName;
    }
}
