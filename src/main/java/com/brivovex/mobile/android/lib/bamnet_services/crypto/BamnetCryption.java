package com.brivovex.mobile.android.lib.bamnet_services.crypto;

/**
 * Contract shared by every cryption version; callers pick an implementation by version string
 * through BamnetCryptionFactory.
 */
public interface BamnetCryption {

	/**
	 * Encrypt the message using appropriate cryption
	 * 
	 * @param strToEncrypt text to encrypt
	 * @return the encrypted text
	 * @throws Exception if encryption fails
	 */
	public String encrypt(String strToEncrypt) throws Exception;

	/**
	 * decrypt the message using appropriate decryption.
	 * 
	 * @param strToDecrypt text to decrypt
	 * @return the decrypted text
	 * @throws Exception if decryption fails
	 */
	public String decrypt(String strToDecrypt) throws Exception;

}
