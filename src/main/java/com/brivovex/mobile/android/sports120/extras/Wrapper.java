/*
 * Gson model of wrapper settings. toURL appends mode, csid, sfid, prof and flag to the base url,
 * then the sync token and the form-encoded page path. It logs the result at debug level and
 * returns it as a plain string, not a URL.
 */
package com.brivovex.mobile.android.sports120.extras;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.google.gson.annotations.Expose;

import java.net.URLEncoder;

public class Wrapper {

	@Expose
	private String prof;

	@Expose
	private String flag;

	@Expose
	private String csid;

	@Expose
	private String sfid;

	@Expose
	private String url;

	@Expose
	private String mode;

	public Wrapper(){}
	
	public Wrapper(String url, String prof, String flag, String csid, String sfid, String mode) {
		this.prof = prof;
		this.flag = flag;
		this.csid = csid;
		this.sfid = sfid;
		this.url = url;
		this.mode = mode;
	}

	public String toURL(String syncToken, String currentPath) {

		String rc = this.url;

		// Adds to an existing query with &, otherwise starts one with ?; a null url throws
		// NullPointerException here.
		if (this.url.contains("?"))
			rc += "&";
		else
			rc += "?";

		rc += "mode=" + this.mode;
		rc += "&csid=" + this.csid;
		rc += "&sfid=" + this.sfid;
		rc += "&prof=" + this.prof;
		rc += "&flag=" + this.flag;
		// The sync token is added unencoded and, unlike in Stitcher, is joined with an ampersand.
		rc += "&_fw_syncing_token=" + syncToken;
		// URLEncoder applies form encoding with the platform default charset, so a space becomes +
		// and a slash becomes %2F.
		rc += "&_fw_lpu=" + URLEncoder.encode(currentPath);
		
		LogHelper.debug("Wrapper", "freewheeldbg:::wrapper::" + rc);
		
		return rc;
	}

}
