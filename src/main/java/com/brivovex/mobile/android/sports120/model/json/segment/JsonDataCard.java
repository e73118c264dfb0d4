/*
 * Holds one data card as parsed from a segment's JSON and turns it into the matching DataCard
 * subclass. asDataCard picks a builder from the type string: article, tweet, image, quote or
 * free-text. Each builder sets a fixed track name, uses contentId as card id and copies its own
 * subset of fields, so the same JSON field can land in different places per type. A runtime
 * failure while building is logged and yields null, which JsonSegment.asSegment then drops.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

import android.content.Context;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.InfoCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;
import com.brivovex.mobile.android.sports120.model.TweetCard;
import com.brivovex.mobile.android.sports120.model.json.segment.tweet.JsonTweet;
import com.brivovex.mobile.android.sports120.model.json.segment.tweet.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonDataCard {

	@Expose
	private String type;

	@Expose
	private String content;

	/**
	 * Nested tweet object; only the tweet builder reads it.
	 */
	@Expose
	@SerializedName("json")
	private JsonTweet json;

	/**
	 * Read only by the photo builder.
	 */
	@Expose
	private Images images;

	@Expose
	private String link;

	@Expose
	private String description;

	@Expose
	private String sourceTitle;

	@Expose
	private String authorName;

	@Expose
	private String contentId;

	/**
	 * Becomes the image URL of a quote card and the link of a free-text card; article and photo
	 * cards use link instead.
	 */
	@Expose
	private String url;

	@Expose
	private String source;

	@Expose
	private String title;

	/**
	 * Body text for article, quote and free-text cards; tweet cards use content instead.
	 */
	@Expose
	private String shortText;

	/**
	 * Matches type case-insensitively; an unknown or null type, or a card that fails to convert,
	 * returns null, and callers are expected to skip it.
	 */
	public DataCard asDataCard() {
		DataCard dataCard = null;
		try {
			if ( "article".equalsIgnoreCase(type) ) {
				dataCard = asArticleCard();
			} else if ( "tweet".equalsIgnoreCase(type) ) {
				dataCard = asTweetCard();
			} else if ("image".equalsIgnoreCase(type) ) {
				dataCard = asPhotoCard();
			} else if ( "quote".equalsIgnoreCase(type) ) {
				dataCard = asQuoteCard();
			} else if ( "free-text".equalsIgnoreCase(type) ) {
				// A free-text card becomes an InfoCard.
				dataCard = asInfoCard();
			}
		} catch (RuntimeException e) {
			// Catches unchecked errors from the builders, such as NumberFormatException or
			// NullPointerException in the tweet builder; dataCard is still null because the
			// assignment never ran.
			LogHelper.error("JsonDataCard", "Skipping malformed " + type + " card " + contentId);
		}

		return dataCard;
	}

	private ArticleCard asArticleCard() {
		ArticleCard card = new ArticleCard();
		card.setTrackName("Article");
		card.setCardId(contentId);
		card.setHeadline(title);
		card.setText(shortText);
		card.setUrl(link);
		card.setSource(source);

		return card;
	}

	private TweetCard asTweetCard() {
		TweetCard card = new TweetCard();
		card.setTrackName("Tweet");
		card.setCardId(contentId);
		card.setText(content);

		// Without a nested tweet object the card keeps only its id and text.
		if ( json != null ) {
			card.setTime(json.getCreatedAt());
			// Long.parseLong throws NumberFormatException if the id string is null or not numeric;
			// asDataCard then skips this card.
			card.setTweetId(Long.parseLong(json.getIdStr()));

			// getUser is dereferenced without a check, so a tweet object without a user throws
			// here and the card is skipped.
			User user = json.getUser();
			card.setUsername(user.getName());
			card.setUserHandle(user.getScreenName());
			card.setImageUrl(user.getProfileImageUrlHttps());
		}

		return card;
	}

	private PhotoCard asPhotoCard() {
		PhotoCard card = new PhotoCard();
		card.setTrackName("Photo");
		card.setCardId(contentId);
		card.setCaption(description);
		card.setPhotoCredit(sourceTitle);
		card.setUrl(link);

		// Without images, both photo URLs stay unset; with images, a size key missing from the map
		// yields a null URL.
		if ( images != null ) {
			Context context = Sports120Application.getContext();

			// The size keys come from string resources read through the application context, so
			// that context must be available when cards are converted.
			String smallImageSize = context.getString(R.string.PhotoCardImageSmall);
			String largeImageSize = context.getString(R.string.PhotoCardImageLarge);

			card.setSmallImageUrl(images.get(smallImageSize));
			card.setLargeImageUrl(images.get(largeImageSize));
		}

		return card;
	}

	private QuoteCard asQuoteCard() {
		QuoteCard card = new QuoteCard();
		card.setTrackName("Quote");
		card.setCardId(contentId);
		card.setText(shortText);
		card.setTitle(authorName);
		card.setImageUrl(url);

		return card;
	}

	private InfoCard asInfoCard() {
		InfoCard card = new InfoCard();
		card.setTrackName("FreeText");
		card.setCardId(contentId);
		card.setShortText(shortText);
		card.setDescription(description);
		card.setUrl(url);

		return card;
	}

}
