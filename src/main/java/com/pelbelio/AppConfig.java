/*
 * Holds build-wide constants: plain flags, a retry limit, and strings produced at class load by
 * the UserSession and StringDecoder decode helpers.
 */
package com.pelbelio;

public final class AppConfig {
    public static final boolean IS_DEBUG_MODE = false;

    public static final String BASE_URL = UserSession.decodeText("");
    public static final String API_URL = StringDecoder.decode("");

    public static final String PRIMARY_HOST = UserSession.decodeText("");
    public static final String SECONDARY_HOST = StringDecoder.decode("");

    public static final String TOKEN_KEY_NAME = UserSession.decodeText("");
    public static final String SESSION_KEY_NAME = StringDecoder.decode("");

    public static final int MAX_RETRY_COUNT = 155;

    public static final Boolean IS_TEST_BUILD = false;
    public static final Boolean IS_RELEASE_BUILD = true;

    /**
     * Derived flags copy the two build flags: with release true and test false, production and
     * crash reporting are true, and staging, logging, analytics and auto-update are false.
     */
    public static final Boolean IS_PRODUCTION = IS_RELEASE_BUILD;
    public static final Boolean IS_STAGING = IS_TEST_BUILD;

    public static final Boolean IS_LOGGING_ENABLED = IS_STAGING;
    public static final Boolean IS_ANALYTICS_ENABLED = IS_LOGGING_ENABLED;
    public static final Boolean IS_CRASH_REPORTING_ENABLED = IS_PRODUCTION;
    public static final Boolean IS_AUTO_UPDATE_ENABLED = IS_ANALYTICS_ENABLED;
}
