package com.brivovex.mobile.android.sports120;

/**
 * The store the build is made for, read from R.string.android_market.
 */
public enum MarketType {
    GOOGLE,
    AMAZON;

    /**
     * Case-insensitive; null for null or unknown text.
     */
    public static MarketType fromString(String market) {
        if (market != null) {
            for (MarketType type : values()) {
                // The input is trimmed, so " google " gives GOOGLE. An empty or blank string
                // matches nothing and gives null.
                if (type.name().equalsIgnoreCase(market.trim())) {
                    return type;
                }
            }
        }
        return null;
    }
}
