/*
 * Gson model of stitcher settings that toUrl turns into a request URL. The base url is followed by
 * a fixed set of query parameters, then a sync token and the encoded page path. The finished
 * string is logged at debug level and then parsed into a java.net.URL.
 */
package com.brivovex.mobile.android.sports120.extras;

import android.net.Uri;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.google.gson.annotations.Expose;

import java.net.MalformedURLException;
import java.net.URL;

public class Stitcher {

	@Expose
	private String asnw;

	@Expose
	private String prof;

	@Expose
	private String dv;

	@Expose
	private String flag;

	@Expose
	private String vdur;

	@Expose
	private String caid;

	@Expose
	private String url;

	@Expose
	private String nw;

	@Expose
	private String resp;

	public Stitcher(){
	}

	public Stitcher(String url, String asnw, String prof, String dv, String flag, String vdur, String caid, String nw, String resp) {
		this.asnw = asnw;
		this.prof = prof;
		this.dv = dv;
		this.flag = flag;
		this.vdur = vdur;
		this.caid = caid;
		this.url = url;
		this.nw = nw;
		this.resp = resp;
	}

	public URL toUrl(String syncToken, String currentPath) throws MalformedURLException {

		String rc = this.url;

		// If the base already has a query, the parameters join it with &, otherwise they start one
		// with ?; for example, a base ending in ?a=1 becomes ?a=1&_dv=... A null url throws
		// NullPointerException here.
		if (this.url.contains("?"))
			rc += "&";
		else
			rc += "?";
		
		// Values are added unencoded except the page path, and any null field becomes the text
		// "null".
		rc += "_dv=" + this.dv;
		rc += "&nw=" + this.nw;
		rc += "&caid=" + this.caid;
		rc += "&asnw=" + this.asnw;
		rc += "&vdur="+ this.vdur;
		rc += "&flag=" + this.flag;
		rc += "&prof=" + this.prof;
		// The response format is fixed to m3u8 here.
		rc += "&resp=m3u8";
		// This parameter is joined with a semicolon rather than an ampersand, and the token is
		// added unencoded.
		rc += ";_fw_syncing_token=" + syncToken;
		// Uri.encode percent-encodes the path, including slashes, and turns spaces into %20, so
		// the path cannot add extra query parameters.
		rc += "&_fw_lpu=" + Uri.encode(currentPath);
		
		LogHelper.debug("Stitcher", "freewheeldbg:::stitcher::"+rc);
		
		// Throws MalformedURLException when the built string does not start with a protocol that
		// the URL class knows.
		return new URL(rc);
	}

}
