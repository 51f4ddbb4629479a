/*
 * An event named register_user, with no fields beyond its base attributes.
 */
package org.renvaren.app.lib.common.analytics;

public class AnalyticsEventRegisterUser extends AnalyticsEventBase {

    public AnalyticsEventRegisterUser() {
        super("register_user");
    }
}
