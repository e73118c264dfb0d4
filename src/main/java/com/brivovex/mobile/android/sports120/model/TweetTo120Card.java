/*
 * DataCard subtype whose new instances pass card type "tweetTo120"; unparcelling defers to
 * DataCard.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

public class TweetTo120Card extends DataCard {

	public static final String CARD_TYPE = "tweetTo120";

	public TweetTo120Card() {
		super(CARD_TYPE);
	}

	public TweetTo120Card(Parcel parcel) {
		super(parcel);
	}

}
