package com.brivovex.mobile.android.sports120.twitter;

import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple TwitterLinker class to parse textviews and turn @mentions into links and #hastags
 * 
 */
public class TwitterLinker {

    /** if linking with a custom scheme, use this scheme for @mentions */
    public static final String MENTION_SCHEME = "brtweetat://";
    /** if linking with a custom scheme, use this scheme for #hashtags */
    public static final String HASHTAG_SCHEME = "brtweethash://";

    private static final String LOG_TAG = "TwitterLinker";

    // the patterns are compiled once and reused
    private static Pattern mentionPattern;
    private static Pattern hashtagPattern;

    private static final String TWITTER_URL = "http://twitter.com/";
    private static final String TWITTER_HASHTAG_SEARCH_URL = "http://twitter.com/#!/search/%23";
    private static Linkify.TransformFilter hashTagFilter = new Linkify.TransformFilter() {

	@Override
	public String transformUrl(Matcher match, String url) {
	    // remove # symbol
	    return url.charAt(0) == '#' ? url.substring(1) : url;
	}
    };

    public static void addTwitterLinks(TextView txt, boolean useCustomScheme) {
	// Patterns are built lazily on first use and reused afterwards.
	compilePatterns();

	if (useCustomScheme) {
	    Linkify.addLinks(txt, mentionPattern, MENTION_SCHEME);
	    Linkify.addLinks(txt, hashtagPattern, HASHTAG_SCHEME);
	} else {
	    Linkify.addLinks(txt, mentionPattern, TWITTER_URL);
	    // The filter drops the leading # because the search URL already ends with an encoded #, so
	    // "#goal" becomes ".../search/%23goal".
	    Linkify.addLinks(txt, hashtagPattern, TWITTER_HASHTAG_SEARCH_URL, null, hashTagFilter);
	}
    }

    private static void compilePatterns() {
	if (mentionPattern == null) {
	    // \w+ stops at the first non-word character, so "@user." links only "@user".
	    mentionPattern = Pattern.compile("@(\\w+)");
	}

	if (hashtagPattern == null) {
	    hashtagPattern = Pattern.compile("#(\\w+)");
	}
    }
}
