package com.brivovex.mobile.android.sports120;

/**
 * The build's flags, as a production build sets them. EnvironmentConfiguration reads them by reflection
 * (aapt does not generate this class).
 */
public final class BuildConfig {
    public static final boolean IS_TEST = false;
    public static final boolean IS_PROD = true;
    public static final boolean IS_QA = false;
    public static final boolean IS_LOGGING = false;
    public static final boolean IS_BETA = false;
}
