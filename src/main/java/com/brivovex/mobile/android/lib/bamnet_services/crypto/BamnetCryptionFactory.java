package com.brivovex.mobile.android.lib.bamnet_services.crypto;

/**
 * Factory to get the implementations of Bamnet Cryptions.
 * 
 */
public class BamnetCryptionFactory {

	/**
	 * Create a BamnetCryption based on its encryption version
	 * 
	 * @param encryptionVersion
	 *            version String of the implementation, e.g. "3.0"
	 * @return the matching cryption, or a NoCryption for unknown versions
	 */
	public static BamnetCryption create(String encryptionVersion) {
		// Versions 3.0 and 4.0 share one lazily loaded key per class, while 2.0 gets a fresh
		// object; any other string, including null, falls through to NoCryption.
		if ("2.0".equals(encryptionVersion))
			return new BamnetCryption20();
		if ("3.0".equals(encryptionVersion))
			return BamnetCryption30.getInstance();
		if ("4.0".equals(encryptionVersion))
			return BamnetCryption40.getInstance();
		return new NoCryption();
	}

}
