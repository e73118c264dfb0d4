/*
 * Holds one nested object for each section of the extras configuration: ads, chromecast, player,
 * refresh settings, share URL, settings links, Freewheel, midroll and scores. Every field carries
 * @Expose, so it is still read when Gson is set to skip unannotated fields. A section missing from
 * the JSON stays null, except settings.
 */
package com.brivovex.mobile.android.sports120.extras;

import com.brivovex.mobile.android.sports120.ads.DfpAdsConfig;
import com.brivovex.mobile.android.sports120.ads.freewheel.FreewheelConfig;
import com.brivovex.mobile.android.sports120.settings.ItemLink;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson data model of the app's extras configuration.
 */
public class Extras {

	@Expose
	private DfpAdsConfig dfpAdsConfig;

	@Expose
	private Chromecast chromecast;

	@Expose
	private Player player;

	@Expose
	private AppSetting appSetting;

	@Expose
	private VideoShareUrl videoShareUrl;
		
	/**
	 * Starts as an empty list, so getSettings returns a list rather than null when the key is
	 * absent.
	 */
	@Expose
	private List<ItemLink> settings = new ArrayList<ItemLink>();
	
	@Expose
	private FreewheelConfig freewheelConfig;
	
	@Expose
	private Midroll midroll;
	
	// field name is the JSON key
	@Expose
	private Scores sam;

	public DfpAdsConfig getDfpAdsConfig() {
		return dfpAdsConfig;
	}

	public Chromecast getChromecast() {
		return chromecast;
	}

	public Player getPlayer() {
		return player;
	}

	public AppSetting getAppSetting() {
		return appSetting;
	}

	public VideoShareUrl getVideoShareUrl() {
		return videoShareUrl;
	}
	
	public List<ItemLink> getSettings() {
		return settings;
	}
	
	public FreewheelConfig getFreewheelConfig(){
		return freewheelConfig;
	}
	
	public Midroll getMidroll(){
		return midroll;
	}

	/**
	 * The accessors use the name scores, while the field name, and with it the JSON key, stays
	 * sam.
	 */
	public Scores getScores() {
		return sam;
	}

	public void setScores(Scores scores) {
		this.sam = scores;
	}
}
