/*
 * Declares no members, so its content is whatever AbstractExtrasModel defines; Extras uses it for
 * its chromecast field.
 */
package com.brivovex.mobile.android.sports120.extras;

import com.brivovex.mobile.android.sports120.ads.AbstractExtrasModel;

public class Chromecast extends AbstractExtrasModel {
}
