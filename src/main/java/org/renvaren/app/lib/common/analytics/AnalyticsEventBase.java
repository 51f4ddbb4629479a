/*
 * Holds an event's fixed name and a mutable attribute map. getAttributes returns the map itself,
 * so callers fill it in place, and a repeated key keeps its last value.
 */
package org.renvaren.app.lib.common.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event: its name and the attributes that the app fills (bookCol, bookId, chapter,
 * verse and those of the event's kind).
 */
public abstract class AnalyticsEventBase {

    private final String mEventName;
    private final Map<String, String> mAttributes = new HashMap<>();

    protected AnalyticsEventBase(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }
}
