/*
 * Base for the feed card types, holding a type string, a card ID and a track name, and defining
 * the shared parcel format. writeToParcel puts the type first, then ID and track name, and
 * subclasses append their own fields after calling it. CREATOR reads the type, picks the subclass
 * whose parcel constructor reads the rest, and sets the type back on the result.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

/**
 * Abstract Data card class which will be parent for all the card types.
 * 
 * 
 */
public abstract class DataCard implements android.os.Parcelable {
	/**
	 * Reads only ID and track name, so the caller must already have read the type string off the
	 * parcel; the type stays unset until CREATOR sets it.
	 */
	public DataCard(Parcel parcel) {
		card_id = parcel.readString();
		trackName = parcel.readString();
	}

	public DataCard(String type) {
		setCardType(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getTrackName() {
		return trackName;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(getCardType());
		parcel.writeString(card_id);
		parcel.writeString(trackName);
	}
	
	public static final Creator<DataCard> CREATOR = new Creator<DataCard>() {
		@Override
		public DataCard createFromParcel(Parcel in) {
			DataCard datacard = null;
			String cardtype = in.readString();

			// The first five types match ignoring case and the last two match exactly; any other
			// type string gives null and leaves the rest of that card unread in the parcel.
			if ("tweet".equalsIgnoreCase(cardtype)) {
				datacard = new TweetCard(in);
			} else if ("image".equalsIgnoreCase(cardtype)) {
				datacard = new PhotoCard(in);
			} else if ("article".equalsIgnoreCase(cardtype)) {
				datacard = new ArticleCard(in);
			} else if ("quote".equalsIgnoreCase(cardtype)) {
				datacard = new QuoteCard(in);
			} else if ("free-text".equalsIgnoreCase(cardtype)) {
				datacard = new InfoCard(in);
			} else if (TweetTo120Card.CARD_TYPE.equals(cardtype)) {
				datacard = new TweetTo120Card(in);
			} else if (AdCard.CARD_TYPE.equals(cardtype)) {
				datacard = new AdCard(in);
			}
			// DataCard(Parcel) does not read the type, so it is set here for the next write.
			if (datacard != null) {
				datacard.setCardType(cardtype);
			}

			return datacard;
		}

		@Override
		public DataCard[] newArray(int size) {
			return new DataCard[size];
		}
	};

	public String getCardId() {
		return card_id;
	}

	public void setCardId(String card_id) {
		this.card_id = card_id;
	}

	public String getCardType() {
		return card_type;
	}

	public void setCardType(String card_type) {
		this.card_type = card_type;
	}

	private String card_type;
	private String card_id;
	private String trackName;
}
