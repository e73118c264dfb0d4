package com.brivovex.mobile.android.lib.bamnet_services.util;

import com.brivovex.mobile.android.lib.bamnet_services.crypto.BamnetCryptionFactory;

/**
 * Static entry point for encrypting device identifiers, through the version 2.0 cryption.
 */
public class BamnetCrypto {

	private static final String TAG = "BamnetCrypto";
	private static final String CRYPTION_VERSION = "2.0";

	/**
	 * @return the encrypted text, or null when encryption fails
	 */
	public static String encrypt(String clearText) {
		try {
			return BamnetCryptionFactory.create(CRYPTION_VERSION).encrypt(clearText);
		} catch (Exception e) {
			LogHelper.logError(TAG, "error encrypting", e);
			return null;
		}
	}
}
