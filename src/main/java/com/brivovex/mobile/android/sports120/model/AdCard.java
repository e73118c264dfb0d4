/*
 * An ad card that carries the segment ID and sponsor passed to DfpAdsUtil.loadAd, and that
 * requests its ad at most once per instance. It uses the DataCard parcel format: the base writes
 * type, ID and track name, this class appends segment ID and sponsor, and CREATOR hands reading
 * back to DataCard.CREATOR so the type string is consumed there.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;
import android.view.View;

import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;

public class AdCard extends DataCard {

	@SuppressWarnings("unused")
	private static final String TAG = AdCard.class.getName();

	public static final String CARD_TYPE = "AdCard";

	private String segmentId;
	private String sponsor;
	/**
	 * Not written to the parcel, so a card rebuilt from one starts unloaded and will request its
	 * ad again.
	 */
	private boolean loaded;

	public AdCard(String segmentId, String sponsor) {
		this();
		this.segmentId = segmentId;
		this.sponsor = sponsor;
	}

	public AdCard() {
		super(CARD_TYPE);
	}

	/**
	 * Expects the type string already read off the parcel; reads segment ID and sponsor after the
	 * base fields, in writeToParcel's order.
	 */
	public AdCard(Parcel parcel) {
		super(parcel);
		segmentId = parcel.readString();
		sponsor = parcel.readString();
	}

	public void loadAd(View view) {
		if (!loaded) {
			DfpAdsUtil.loadAd(view, segmentId, sponsor);
			loaded = true;
		}
	}

	// =============== Parcelable ===============
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(segmentId);
		parcel.writeString(sponsor);
	}

	public static final Creator<AdCard> CREATOR = new Creator<AdCard>() {
		@Override
		public AdCard createFromParcel(Parcel in) {
			// DataCard.writeToParcel writes the type first; DataCard.CREATOR reads it.
			return (AdCard) DataCard.CREATOR.createFromParcel(in);
		}

		@Override
		public AdCard[] newArray(int size) {
			return new AdCard[size];
		}
	};
}
