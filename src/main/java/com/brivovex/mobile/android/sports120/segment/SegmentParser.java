/*
 * Turns JSON feed text into Segment models and the cards attached to them. parseSegments and
 * parseLiveAndVodSegments each read a root object's "segment" array and pass every element to
 * parseSegmentBase. That method is the one place that maps raw keys onto Segment fields.
 * parseSegmentDetails adds data cards and follow tags on top of that base, and parseDataCards
 * picks one of five card builders from each card's "type" string. sortSegments is a separate
 * static step that reorders a list that has already been parsed. The parser holds no instance
 * state, but some lookup keys come from Sports120Application.getInstance() resources and
 * MessageUtil at the moment of parsing.
 */
package com.brivovex.mobile.android.sports120.segment;

import android.text.TextUtils;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.InfoCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.TweetCard;
import com.brivovex.mobile.android.sports120.util.MessageUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentParser {


    /**
     * Log tag passed to every LogHelper call in this class, so all parse failures are grouped
     * under the class's simple name.
     */
    public static final String TAG = SegmentParser.class.getSimpleName();
    /**
     * Bundled JSON text for a single segment with its cards, kept as a constant so it can be
     * parsed without a network response.
     */
    public static final String SAMPLE_SEGMENT_JSON = "{\"segment_id\":\"1\",\"content_id\":\"31637045\",\"media_playback_urls\":{\"pad\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_tablet.m3u8\"},\"phone\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_mobile.m3u8\"}},\"segment_start_date_gmt\":\"2014-03-18T12:02:00+0000\",\"subject\":\"timeline\",\"headline\":\"Main Event\",\"blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match.\",\"big_blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match. Jimmy Garvin vs. Jose Lothario and more.\",\"duration\":\"00:02:00\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}},\"data_cards\":{\"tweet\":{\"card_id\":\"1\",\"text\":\"Some tweet text\"},\"ad\":{\"card_id\":\"2\",\"action_type\":\"embedded\",\"action_url\":\"launchUrl\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},\"photo\":{\"card_id\":\"3\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},\"poll\":{\"card_id\":\"4\",\"text\":\"Some Poll question?\",\"submit_url\":\"http://submit.poll.choice.com\",\"choice\":[{\"choice_id\":\"pollChoiceIdOne\",\"text\":\"Poll choice one\"},{\"choice_id\":\"pollChoiceIdTwo\",\"text\":\"Poll choice two\"}],\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},\"article\":{\"card_id\":\"5\",\"text\":\"Some short article text\",\"headline\":\"Some article Headline\",\"url\":\"http://article.url.com\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}}}}";
    /**
     * Bundled feed text wrapped in a root object with a "segment" array, which is the shape
     * parseSegments and parseLiveAndVodSegments require; loadSampleSegments parses it.
     */
    public static final String SAMPLE_SEGMENTS_JSON = "{\"segment\":[{\"segment_id\":\"1\",\"content_id\":\"31637045\",\"media_playback_urls\":{\"pad\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_tablet.m3u8\"},\"phone\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_mobile.m3u8\"}},\"segment_start_date_gmt\":\"2014-03-18T12:02:00+0000\",\"subject\":\"timeline\",\"headline\":\"Main Event\",\"blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match.\",\"big_blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match. Jimmy Garvin vs. Jose Lothario and more.\",\"duration\":\"00:02:00\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},{\"segment_id\":\"6\",\"content_id\":\"31637045\",\"media_playback_urls\":{\"pad\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_tablet.m3u8\"},\"phone\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_mobile.m3u8\"}},\"segment_start_date_gmt\":\"2014-03-18T12:02:00+0000\",\"subject\":\"timeline\",\"headline\":\"Main Event\",\"blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match.\",\"big_blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match. Jimmy Garvin vs. Jose Lothario and more.\",\"duration\":\"00:02:00\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},{\"segment_id\":\"7\",\"content_id\":\"31637045\",\"media_playback_urls\":{\"pad\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_tablet.m3u8\"},\"phone\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_mobile.m3u8\"}},\"segment_start_date_gmt\":\"2014-03-18T12:02:00+0000\",\"subject\":\"timeline\",\"headline\":\"Main Event\",\"blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match.\",\"big_blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match. Jimmy Garvin vs. Jose Lothario and more.\",\"duration\":\"00:02:00\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},{\"segment_id\":\"8\",\"content_id\":\"31637045\",\"media_playback_urls\":{\"pad\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_tablet.m3u8\"},\"phone\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_mobile.m3u8\"}},\"segment_start_date_gmt\":\"2014-03-18T12:02:00+0000\",\"subject\":\"timeline\",\"headline\":\"Main Event\",\"blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match.\",\"big_blurb\":\"Main Event puts the Fabulous Freebirds against Kevin and Kerry Von Erich in a Texas Tornado Match. Jimmy Garvin vs. Jose Lothario and more.\",\"duration\":\"00:02:00\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},{\"segment_id\":\"2\",\"content_id\":\"31637088\",\"subject\":\"live\",\"media_playback_urls\":{\"pad\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_tablet.m3u8\"},\"phone\":{\"url\":\"http://media.example/video/2014/03/28/31694435_m3u8/master_mobile.m3u8\"}},\"segment_start_date_gmt\":\"2014-03-18T12:04:00+0000\",\"headline\":\"Segment 2\",\"blurb\":\"Some Segment 2 blurb\",\"big_blurb\":\"Some Segment 2 big blurb\",\"duration\":\"00:02:00\",\"images\":{\"1567x704\":{\"width\":1567,\"height\":704,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_oott8uv6.jpg\"},\"1920x1080\":{\"width\":1920,\"height\":1080,\"src\":\"http://images.example/assets/images/3/7/8/67320378/cuts/img_s3ur3bjj_h19ynrtj.jpg\"}}},{\"segment_id\":\"3\",\"subject\":\"next\",\"headline\":\"Next Segment\",\"blurb\":\"Next Segment blurb\",\"big_blurb\":\"Next Segment big blurb\"},{\"segment_id\":\"4\",\"subject\":\"then\",\"headline\":\"Then Segment\",\"blurb\":\"Then  Segment blurb\",\"big_blurb\":\"Then Segment big blurb\"},{\"segment_id\":\"5\",\"subject\":\"later\",\"headline\":\"Later Segment\",\"blurb\":\"Later Segment blurb\",\"big_blurb\":\"Later Segment big blurb\"}]}";

    /**
     * Parses the bundled sample segment list.
     */
    public static List<Segment> loadSampleSegments() throws JSONException {
        // A fresh instance is enough because the parser keeps no fields between calls; going
        // through parseSegments means pending entries are filtered out here too.
        SegmentParser parser = new SegmentParser();
        return parser.parseSegments(SAMPLE_SEGMENTS_JSON);
    }

    /**
     * Builds the base Segment first, so a missing "segment_id" throws out of this method before
     * any cards or tags are read; unlike parseSegments, this path does not drop pending segments.
     */
    public Segment parseSegmentDetails(JSONObject segmentContent) throws JSONException {
        Segment segment = parseSegmentBase(segmentContent);
        JSONArray dataCards = segmentContent.optJSONArray("dataCards");
        // Data cards are set only when the "dataCards" array exists, so an absent key leaves
        // whatever default the Segment already holds.
        if (dataCards != null) {
            segment.setDatacards(parseDataCards(dataCards));
        }
        JSONArray followTopicsJSON = segmentContent.optJSONArray("tags");
        // Tags are always set: parseTags turns a missing "tags" array into an empty list rather
        // than null.
        segment.setTags(parseTags(followTopicsJSON));
        return segment;
    }

    /**
     * Builds one FollowTopic per tag object; a null array gives an empty list.
     */
    private ArrayList<FollowTopic> parseTags(JSONArray followTopicsJSON) {

        ArrayList<FollowTopic> tagsList = new ArrayList<FollowTopic>();
        if (followTopicsJSON != null) {
            for (int i = 0; i < followTopicsJSON.length(); i++) {
                // The try wraps each element on its own, so one bad tag is logged and skipped
                // while the loop continues with the rest.
                try {
                    JSONObject tagJson = (JSONObject) followTopicsJSON.get(i);
                    // getString throws when a key is absent, so all three of "displayName",
                    // "value" and "type" are required; a tag missing any of them is dropped.
                    String topicDisplayName = tagJson.getString("displayName");
                    String topicValue = tagJson.getString("value");
                    String topicType = tagJson.getString("type");
                    // The constructor order is value, display name, type, which differs from the
                    // order the fields are read above.
                    FollowTopic tag = new FollowTopic(topicValue, topicDisplayName, topicType);
                    tagsList.add(tag);
                } catch (JSONException jse) {
                    LogHelper.log(TAG, "Skipped Tag due to error");
                }

            }
        }
        return tagsList;
    }

    /**
     * Maps each card object to a model by its "type", compared ignoring case: "article", "tweet",
     * "image" (a PhotoCard), "quote" and "free-text" (an InfoCard). Any other type is skipped
     * without a log entry, so the result can be shorter than the input.
     */
    public List<DataCard> parseDataCards(JSONArray dataCards) {

        List<DataCard> cards = new ArrayList<DataCard>();
        if (dataCards != null) {

            for (int i = 0; i < dataCards.length(); i++) {
                try {
                    JSONObject dataCardJSON = (JSONObject) dataCards.get(i);
                    // A card with no "type" key throws here and is caught below, so it is logged
                    // and skipped.
                    String dataCardType = dataCardJSON.getString("type");
                    if ("article".equalsIgnoreCase(dataCardType)) {
                        ArticleCard articleCard = parseArticleCard(dataCardJSON);
                        // The track name is fixed per branch, not read from JSON, so every card of
                        // one kind shares the same label.
                        articleCard.setTrackName("Article");
                        cards.add(articleCard);
                    } else if ("tweet".equalsIgnoreCase(dataCardType)) {
                        TweetCard tweetCard = parseTweetCard(dataCardJSON);
                        tweetCard.setTrackName("Tweet");
                        cards.add(tweetCard);
                    } else if ("image".equalsIgnoreCase(dataCardType)) {
                        PhotoCard photoCard = parsePhotoCard(dataCardJSON);
                        photoCard.setTrackName("Photo");
                        cards.add(photoCard);
                    } else if ("quote".equalsIgnoreCase(dataCardType)) {
                        QuoteCard quoteCard = parseQuoteCard(dataCardJSON);
                        quoteCard.setTrackName("Quote");
                        cards.add(quoteCard);
                    } else if ("free-text".equalsIgnoreCase(dataCardType)) {
                        InfoCard infoCard = parseInfoCard(dataCardJSON);
                        infoCard.setTrackName("FreeText");
                        cards.add(infoCard);
                    }
                } catch (JSONException | NumberFormatException jse) {
                    LogHelper.error(TAG, "unable to parse for datacard", jse);
                }
            }
        }
        return cards;
    }

    /**
     * Every field uses optString, so no key is required and missing ones become empty strings;
     * this builder cannot throw.
     */
    private InfoCard parseInfoCard(JSONObject dataCardJSON) {

        InfoCard infoCard = new InfoCard();
        infoCard.setCardId(dataCardJSON.optString("contentId"));
        infoCard.setShortText(dataCardJSON.optString("shortText"));
        infoCard.setDescription(dataCardJSON.optString("description"));
        infoCard.setUrl(dataCardJSON.optString("url"));
        return infoCard;
    }

    private QuoteCard parseQuoteCard(JSONObject dataCardJSON) {

        QuoteCard quoteCard = new QuoteCard();
        // The quote's author name goes into the title, and its "url" is stored as the image URL.
        quoteCard.setCardId(dataCardJSON.optString("contentId"));
        quoteCard.setText(dataCardJSON.optString("shortText"));
        quoteCard.setTitle(dataCardJSON.optString("authorName"));
        quoteCard.setImageUrl(dataCardJSON.optString("url"));
        return quoteCard;
    }

    /**
     * Unlike the other optional fields, "images" is read with getJSONObject, so a card without it
     * throws and parseDataCards skips the whole card.
     */
    private PhotoCard parsePhotoCard(JSONObject dataCardJSON) throws JSONException {

        PhotoCard photoCard = new PhotoCard();
        photoCard.setCardId(dataCardJSON.optString("contentId"));
        photoCard.setCaption(dataCardJSON.optString("description"));
        photoCard.setPhotoCredit(dataCardJSON.optString("sourceTitle"));
        JSONObject imagesJSON = dataCardJSON.getJSONObject("images");
        if (imagesJSON != null) {
            // The two keys into the images object come from string resources, so the sizes chosen
            // can be changed there without touching this parser.
            String smallKey = Sports120Application.getInstance().getString(R.string.PhotoCardImageSmall);
            String largeKey = Sports120Application.getInstance().getString(R.string.PhotoCardImageLarge);
            // Each size key is read with optString, so a missing size gives an empty URL rather
            // than failing the card.
            photoCard.setSmallImageUrl(imagesJSON.optString(smallKey));
            photoCard.setLargeImageUrl(imagesJSON.optString(largeKey));

        }
        return photoCard;
    }

    /**
     * Top-level "contentId" and "content" are optional; the nested "json" object supplies time, id
     * and author, and without it those fields stay at the TweetCard's defaults.
     */
    private TweetCard parseTweetCard(JSONObject dataCardJSON) throws JSONException {
        TweetCard tweetCard = new TweetCard();
        tweetCard.setCardId(dataCardJSON.optString("contentId"));
        tweetCard.setText(dataCardJSON.optString("content"));
        JSONObject tweetJSON = dataCardJSON.optJSONObject("json");
        if (tweetJSON != null) {
            // All keys inside the nested tweet object are looked up through MessageUtil instead of
            // written inline.
            tweetCard.setTime(tweetJSON
                    .optString(MessageUtil.getMessage("tweet_json_created_at_key")));
            // An absent or non-numeric id makes Long.parseLong throw NumberFormatException;
            // parseDataCards then skips this card.
            tweetCard
                    .setTweetId(Long.parseLong(
                            tweetJSON.optString(MessageUtil.getMessage("tweet_json_id_key")), 10));

            // Once the nested object exists, its user object is mandatory: getJSONObject throws
            // when it is missing, and the card is skipped.
            JSONObject userJSON = tweetJSON.getJSONObject(MessageUtil
                    .getMessage("tweet_json_user_key"));
            tweetCard.setUsername(userJSON.optString(MessageUtil
                    .getMessage("tweet_json_name_key")));
            tweetCard.setUserHandle(userJSON.optString(MessageUtil
                    .getMessage("tweet_json_screen_name_key")));
            tweetCard.setImageUrl(userJSON.optString(MessageUtil
                    .getMessage("tweet_json_profile_image_url_https_key")));
        }
        return tweetCard;
    }

    /**
     * Maps "title" to the headline, "shortText" to the text and "link" to the URL; all are
     * optional and default to empty strings.
     */
    private ArticleCard parseArticleCard(JSONObject dataCardJSON) {
        ArticleCard articleCard = new ArticleCard();
        articleCard.setCardId(dataCardJSON.optString("contentId"));
        articleCard.setHeadline(dataCardJSON.optString("title"));
        articleCard.setText(dataCardJSON.optString("shortText"));
        articleCard.setUrl(dataCardJSON.optString("link"));
        articleCard.setSource(dataCardJSON.optString("source"));
        return articleCard;
    }

    /**
     * Parses the segments and returns a segment list.
     * NOTE : only valid entries are returned, and pending segments are skipped.
     * For eg., if one of the segments fails to parse, all other segments are returned.
     */
    public List<Segment> parseSegments(String segments) throws JSONException {

        // An input of null yields an empty list rather than null, so callers can iterate over the
        // result without checking.
        List<Segment> segmentList;
        if (segments == null) {
            segmentList = new ArrayList<Segment>();
        } else {
            JSONObject segmentRoot = new JSONObject(segments);
            // The root must hold a "segment" array; if it is absent, JSONException leaves this
            // method and no list is returned.
            JSONArray segArray = segmentRoot.getJSONArray("segment");
            segmentList = new ArrayList<Segment>();
            for (int i = 0; i < segArray.length(); i++) {

                JSONObject jsonObject = (JSONObject) segArray.get(i);
                // The try covers one element, so a segment whose base parse throws (for example,
                // no "segment_id") is logged and the others are still returned.
                try {
                    Segment segment = parseSegmentBase(jsonObject);
                    // A segment is dropped when its type equals "pending", ignoring case; a
                    // missing type defaults to " " in parseSegmentBase and is kept.
                    if(!"pending".equalsIgnoreCase(segment.getType())) {
                        segmentList.add(segment);
                    }
                } catch (Exception e) {
                    LogHelper.error(TAG, "parsing of segment failed:", e);
                }

            }
        }
        return segmentList;
    }

    /**
     * Parses live and VOD segments and returns them in the natural order of Segment.
     */
    public List<Segment> parseLiveAndVodSegments(String segments, boolean ignoreSegmentsWithNoDate) throws JSONException {

        // Starts as an empty list so that an input of null returns something callers can iterate
        // without checking.
        List<Segment> segmentListToReturn = new LinkedList<Segment>();
        if (segments == null) {
            return segmentListToReturn;
        } else {
            // The TreeSet orders segments by Segment's own ordering; two segments that compare
            // equal under it are kept only once, so duplicates collapse.
            TreeSet<Segment> treeSet = new TreeSet<Segment>();
            JSONObject segmentRoot = new JSONObject(segments);
            JSONArray segArray = segmentRoot.getJSONArray("segment");
            for (int i = 0; i < segArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) segArray.get(i);
                try {
                    Segment segment = parseSegmentBase(jsonObject);
                    // Only segments that Segment itself reports as live or VOD are collected;
                    // every other kind is skipped without logging.
                    if ((segment.isLiveSegment() || segment.isVODSegment())) {
                        // With the flag set, a segment whose start time is absent is dropped,
                        // because parseSegmentBase stores an empty string when
                        // "segment_start_date_gmt" is missing.
                        if (!ignoreSegmentsWithNoDate
                                || !TextUtils.isEmpty(segment.getTime())) {
                            treeSet.add(segment);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.error(TAG, "parsing of segment failed:", e);
                }
            }

            // Copies the sorted set into a LinkedList so the caller gets a List in the set's
            // order.
            segmentListToReturn = new LinkedList<Segment>(treeSet);
        }
        return segmentListToReturn;
    }

    /**
     * Puts featured videos first, attaches scheduled "next", "then" and "later"
     * segments to the first featured video, and appends all other segments.
     * Returns the given list if nothing was collected.
     */
    public static List<Segment> sortSegments(List<Segment> segments) {
        // The result is built in two passes over the input: featured segments and scheduled
        // attachments first, then every remaining segment that is not scheduled.
        List<Segment> sorted = new ArrayList<Segment>();

        for (Segment seg : segments) {
            if (seg.isFeaturedVideo()) {
                sorted.add(seg);
            }

            // Scheduled segments attach only once at least one featured segment has been seen, so
            // one that comes before the first featured entry is attached nowhere. Scheduled
            // segments are never appended to the result in either pass.
            if (!sorted.isEmpty() && "scheduled".equalsIgnoreCase(seg.getType())) {

                // The slot is chosen by headline, which parseSegmentBase fills from "title".
                // Example: for [A scheduled "next", B featured, C scheduled "then", D other], A is
                // lost, C becomes B's "then" segment and the result is [B, D].
                if ("next".equalsIgnoreCase(seg.getHeadline())) {
                    sorted.get(0).setNextSegment(seg);
                }

                if ("then".equalsIgnoreCase(seg.getHeadline())) {
                    sorted.get(0).setThenSegment(seg);
                }
                if ("later".equalsIgnoreCase(seg.getHeadline())) {
                    sorted.get(0).setLaterSegment(seg);
                }
            }
        }

        for (Segment seg : segments) {
            if (!seg.isFeaturedVideo() && !"scheduled".equalsIgnoreCase(seg.getType())) {
                sorted.add(seg);
            }
        }

        // When nothing was collected, for instance if every segment is scheduled, the input list
        // itself is returned, not a copy.
        if (sorted.isEmpty()) {
            sorted = segments;
        }
        return sorted;
    }

    /**
     * Parses the segment JSON into a Segment object.
     */
    public Segment parseSegmentBase(JSONObject segmentJson) throws JSONException {
        Segment segment = new Segment();
        // "segment_id" is the only required key: getString throws when it is absent, and the
        // caller's handling decides whether that fails one segment or the whole call.
        segment.setSegment_id(segmentJson.getString("segment_id"));

        // A missing content id becomes the string "0", not an empty string.
        segment.setContent_id(segmentJson.optString("content_id", "0"));

        JSONObject jsonMedia = segmentJson.optJSONObject("media_playback_urls");
        if (jsonMedia != null) {
            String keyPhone = Sports120Application.getInstance().getString(R.string.playbackScenario_mobile);
            String keyPad = Sports120Application.getInstance().getString(R.string.playbackScenario_tablet);
            // optJSONObject returns null for a missing key, so calling optString on it throws and
            // the catch stores "". A present entry without "url" stores " " instead, so the two
            // cases can be told apart.
            try {
                segment.setVideoUrl_tablet(jsonMedia.optJSONObject(keyPad).optString("url", " "));
            } catch (Exception jse) {
                segment.setVideoUrl_tablet("");
            }
            try {
                segment.setVideoUrl_mobile(jsonMedia.optJSONObject(keyPhone).optString("url", " "));
            } catch (Exception jse) {
                segment.setVideoUrl_mobile("");
            }
        }
        // Absent start dates become empty strings, which parseLiveAndVodSegments can filter out
        // with TextUtils.isEmpty.
        segment.setTime(segmentJson.optString("segment_start_date_gmt"));

        segment.setType(segmentJson.optString("type", " "));
        // A segment is featured exactly when its type is "live", ignoring case; sortSegments
        // relies on this flag to pick the lead segments.
        if ("live".equalsIgnoreCase(segment.getType())) {
            segment.setFeaturedVideo(true);
        } else {
            segment.setFeaturedVideo(false);
        }

        // Headline, blurb and big blurb come from "title", "shortText" and "description", each
        // defaulting to a single space when absent.
        segment.setHeadline(segmentJson.optString("title", " "));

        segment.setBlurb(segmentJson.optString("shortText", " "));
        segment.setBig_blurb(segmentJson.optString("description", " "));

        segment.setDuration(segmentJson.optString("duration", "0"));

        JSONObject jsonImages = segmentJson.optJSONObject("images");

        if (jsonImages != null) {
            // The image keys come from string resources; each is read with optString, so a missing
            // size gives an empty image URL.
            String keySmall = Sports120Application.getInstance().getString(R.string.segVideoSize);
            String keyLarge = Sports120Application.getInstance().getString(R.string.segVideoSizeFeatured);

            segment.setSmallImage(jsonImages.optString(keySmall));
            segment.setLargeImage(jsonImages.optString(keyLarge));
        }

        JSONArray trackingJsonArray = segmentJson.optJSONArray("tracking");
        // Only the first tracking object is kept. getJSONObject(0) throws when that element is not
        // an object, and the whole segment then fails.
        if (trackingJsonArray != null && trackingJsonArray.length() > 0) {
            segment.setTrackingObject(trackingJsonArray.getJSONObject(0));
        }

        return segment;
    }


}
