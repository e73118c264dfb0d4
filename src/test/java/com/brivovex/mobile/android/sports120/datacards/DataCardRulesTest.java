/*
 * Parses one segment JSON holding seven cards, then round-trips the resulting card list through a
 * Parcel. SEGMENT is written with single quotes and becomes valid JSON by swapping them for double
 * quotes before each parse. parse() goes through Gson's JsonSegment model and asSegment. kinds()
 * reduces a list to its class names, so the order and types of the cards compare as one string.
 * throughParcel marshals the detail fragment's argument Bundle to bytes and reads it back. The
 * second test runs it twice after inserting an ad card and a tweet-to card.
 */
package com.brivovex.mobile.android.sports120.datacards;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.brivovex.mobile.android.sports120.model.AdCard;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.InfoCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;
import com.brivovex.mobile.android.sports120.model.TweetCard;
import com.brivovex.mobile.android.sports120.model.TweetTo120Card;
import com.brivovex.mobile.android.sports120.model.json.segment.JsonSegment;
import com.brivovex.mobile.android.sports120.segment.SegmentParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the card list and the detail pager rest on: a card's class comes from its type, a
 * malformed card is dropped alone, and every card kind in the list survives the parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCardRulesTest {

    /**
     * Of the seven cards, the tweet whose id_str is not numeric and the poll are expected to be
     * dropped, leaving five.
     */
    private static final String SEGMENT = "{'segment_id':'120000999','dataCards':["
            + "{'type':'Article','contentId':'a','title':'T','shortText':'Short','link':'http://x/a','source':'Src'},"
            + "{'type':'tweet','contentId':'bad','content':'no id','json':{'id_str':'12ab','user':{'name':'N'}}},"
            + "{'type':'tweet','contentId':'t','content':'Hi','json':{'created_at':'Mon Jun 02 14:05:00 +0000 2014',"
            + "'id_str':'512000000000000101','user':{'name':'Club','screen_name':'club','profile_image_url_https':'https://i/c.png'}}},"
            + "{'type':'image','contentId':'p','description':'Cap','sourceTitle':'Cred','link':'http://x/p',"
            + "'images':{'1567x704':'http://x/small.png','1920x1080':'http://x/large.png'}},"
            + "{'type':'quote','contentId':'q','shortText':'Go','authorName':'Ada','url':'http://x/q.png'},"
            + "{'type':'free-text','contentId':'f','shortText':'H2H','description':'4 of 6','url':'http://x/f'},"
            + "{'type':'poll','contentId':'v'}]}";

    private static List<DataCard> parse() {
        // The quote swap must come first, because Gson would reject the single-quoted text; a
        // value containing an apostrophe would also be changed.
        return new Gson().fromJson(SEGMENT.replace('\'', '"'), JsonSegment.class).asSegment().getDatacards();
    }

    private static String kinds(List<DataCard> cards) {
        StringBuilder sb = new StringBuilder();
        for (DataCard card : cards) {
            sb.append(card.getClass().getSimpleName()).append(' ');
        }
        // trim drops the trailing space, and an empty list gives "".
        return sb.toString().trim();
    }

    @Test
    public void eachTypeGivesItsCardAndAMalformedCardIsSkippedAlone() throws Exception {
        List<DataCard> cards = parse();
        // The bad tweet and the poll are missing, and every card after them still parses in order.
        assertEquals("ArticleCard TweetCard PhotoCard QuoteCard InfoCard", kinds(cards));
        // the app's other segment parser skips the same card alone
        assertEquals(kinds(cards), kinds(new SegmentParser().parseSegmentDetails(
                new JSONObject(SEGMENT.replace('\'', '"'))).getDatacards()));

        // Index 1 is the valid tweet because the malformed one before it was dropped; its id is
        // too large for an int and is read as a long.
        TweetCard tweet = (TweetCard) cards.get(1);
        assertEquals("t", tweet.getCardId());
        assertEquals(512000000000000101L, tweet.getTweetId());
        assertEquals("club", tweet.getUserHandle());
        assertEquals("https://i/c.png", tweet.getImageUrl());
        PhotoCard photo = (PhotoCard) cards.get(2);
        // The image keys map by size: 1567x704 to the small URL and 1920x1080 to the large one.
        assertEquals("http://x/small.png", photo.getSmallImageUrl());
        assertEquals("http://x/large.png", photo.getLargeImageUrl());
        // A quote's title comes from authorName, not from shortText.
        assertEquals("Ada", ((QuoteCard) cards.get(3)).getTitle());
    }

    private static ArrayList<DataCard> throughParcel(ArrayList<DataCard> cards) {
        // the detail pager's arguments, as they are kept when the player's state is saved
        Bundle args = DataCardsDetailFragment.newInstance(cards, cards.get(0), 0).getArguments();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        Parcel back = Parcel.obtain();
        back.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it must be reset before readBundle.
        back.setDataPosition(0);
        // The class loader of DataCard lets the Bundle find the card classes when it unparcels
        // them.
        Bundle restored = back.readBundle(DataCard.class.getClassLoader());
        back.recycle();
        return restored.getParcelableArrayList(DataCardsDetailFragment.KEY_DATACARDS_LIST);
    }

    @Test
    public void everyCardOfTheListSurvivesTheParcelTwice() {
        ArrayList<DataCard> cards = new ArrayList<DataCard>(parse());
        // These two card kinds come only from the card list, so they are inserted here at the
        // positions the list gives them; this moves the tweet to index 3.
        cards.add(1, new AdCard("120000999", "acme"));
        cards.add(2, new TweetTo120Card());

        // A second pass checks that a restored card writes itself out again correctly, not only
        // that it reads correctly once.
        ArrayList<DataCard> back = throughParcel(throughParcel(cards));

        assertEquals("ArticleCard AdCard TweetTo120Card TweetCard PhotoCard QuoteCard InfoCard", kinds(back));
        // Each card's id and track name must match at its index, so the order is kept as well.
        for (int i = 0; i < cards.size(); i++) {
            assertEquals(cards.get(i).getCardId(), back.get(i).getCardId());
            assertEquals(cards.get(i).getTrackName(), back.get(i).getTrackName());
        }
        assertEquals("http://x/a", ((ArticleCard) back.get(0)).getUrl());
        TweetCard tweet = (TweetCard) back.get(3);
        assertEquals(512000000000000101L, tweet.getTweetId());
        assertEquals("Mon Jun 02 14:05:00 +0000 2014", tweet.getTime());
        assertEquals("Cred", ((PhotoCard) back.get(4)).getPhotoCredit());
        assertEquals("http://x/q.png", ((QuoteCard) back.get(5)).getImageUrl());
        assertEquals("4 of 6", ((InfoCard) back.get(6)).getDescription());
    }
}
