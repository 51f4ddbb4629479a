/*
 * An event named add_user, with no fields beyond its base attributes.
 */
package org.renvaren.app.lib.common.analytics;

public class AnalyticsEventAddUser extends AnalyticsEventBase {

    public AnalyticsEventAddUser() {
        super("add_user");
    }
}
