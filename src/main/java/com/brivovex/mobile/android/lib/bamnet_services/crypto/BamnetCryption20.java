/*
 * Encrypts and decrypts strings with AES under a key kept hex-encoded in the "userPreferences"
 * shared preferences. The constructor loads that key, or makes and stores one when none is stored.
 * encrypt and decrypt both pass through run: encrypt turns UTF-8 bytes into hex ciphertext, and
 * decrypt reverses each step.
 */
package com.brivovex.mobile.android.lib.bamnet_services.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bamnet Cryption version 2.0
 * AES with its own key, kept in preferences beside the 3.0/4.0 keys. Each instance reads the key
 * when it is made, so BamnetCryptionFactory hands out a fresh object per call.
 */
public class BamnetCryption20 implements BamnetCryption {

	private static final String TAG = "BamnetCryption20";
	private static final String KEY_PREF_NAME = "BamnetCryption20.Key";

	private final byte[] key;

	public BamnetCryption20() {
		SharedPreferences prefs = ContextProvider.getContext().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
		String keyAsString = prefs.getString(KEY_PREF_NAME, null);
		// A missing or empty preference means no key exists yet, so one is generated here and
		// stored for later instances.
		if (TextUtils.isEmpty(keyAsString)) {
			try {
				keyAsString = BamnetCryption40.bytesToHex(BamnetKeyGenerator.generateKey());
			} catch (Exception e) {
				LogHelper.logError(TAG, "issue while generating encyption key", e);
				// Without a key the object cannot work, so construction fails with the generation
				// error attached as the cause.
				throw new IllegalStateException(e);
			}
			// commit writes synchronously, so the new key is stored before the constructor
			// returns.
			prefs.edit().putString(KEY_PREF_NAME, keyAsString).commit();
		}
		key = BamnetCryption40.hexToBytes(keyAsString);
	}

	@Override
	public String encrypt(String strToEncrypt) throws Exception {
		return BamnetCryption40.bytesToHex(run(Cipher.ENCRYPT_MODE, strToEncrypt.getBytes("UTF-8")));
	}

	@Override
	public String decrypt(String strToDecrypt) throws Exception {
		return new String(run(Cipher.DECRYPT_MODE, BamnetCryption40.hexToBytes(strToDecrypt)), "UTF-8");
	}

	private byte[] run(int mode, byte[] input) throws Exception {
		// A new Cipher is made and initialised on each call, so no cipher state is shared between
		// calls.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(input);
	}
}
