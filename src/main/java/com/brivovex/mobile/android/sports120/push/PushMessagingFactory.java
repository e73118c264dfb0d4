/*
 * Chooses the push flow from the android_market string resource. It returns
 * GooglePushMessagingFlow when MarketType.fromString maps that string to GOOGLE, and otherwise the
 * no-op AmazonPushMessagingFlow, a new instance on each call.
 */
package com.brivovex.mobile.android.sports120.push;

import com.brivovex.mobile.android.sports120.MarketType;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;

public class PushMessagingFactory
{
    public static final String MARKET_GOOGLE = "GOOGLE";

    public static Sports120PushMessagingFlow createPushMessagingFlow() {
        String market = Sports120Application.getInstance().getString(R.string.android_market);
        return (MarketType.GOOGLE == MarketType.fromString(market))? new GooglePushMessagingFlow() : new AmazonPushMessagingFlow();
    }
}
