/*
 * An event named share_app, with no fields beyond its base attributes.
 */
package org.renvaren.app.lib.common.analytics;

public class AnalyticsEventShareApp extends AnalyticsEventBase {

    public AnalyticsEventShareApp() {
        super("share_app");
    }
}
