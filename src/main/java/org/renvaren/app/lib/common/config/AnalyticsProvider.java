/*
 * Holds a provider's string parameters in a mutable map that getParameters returns itself, so
 * callers put each value straight into it.
 */
package org.renvaren.app.lib.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics provider's configuration; the app fills its parameters (for Matomo: api-url,
 * site-id and dim-start).
 */
public class AnalyticsProvider {

    private final Map<String, String> mParameters = new HashMap<>();

    public Map<String, String> getParameters() {
        return mParameters;
    }
}
