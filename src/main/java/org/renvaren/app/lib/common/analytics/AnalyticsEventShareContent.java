/*
 * An event named share_content, with no fields beyond its base attributes.
 */
package org.renvaren.app.lib.common.analytics;

public class AnalyticsEventShareContent extends AnalyticsEventBase {

    public AnalyticsEventShareContent() {
        super("share_content");
    }
}
