/*
 * Encrypts and decrypts strings with AES under a per-install key that is kept hex-encoded in the
 * "userPreferences" shared preferences. getInstance loads that key into a static field on its
 * first call, generating and saving one if none is stored, so every instance uses the same key.
 * encrypt turns text into bytes, runs the cipher and returns hex, and decrypt reverses those
 * steps. If key generation fails, the stored key becomes the DEFAULT_KEY marker and both methods
 * return their input unchanged.
 */
package com.brivovex.mobile.android.lib.bamnet_services.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bamnet Cryption version 3.0
 * This represents AES encryption
 */
public class BamnetCryption30 implements BamnetCryption{

	private static final String TAG = "BamnetCryption30";
	private static final String DEFAULT_KEY = "defaultKey";

	private static final String KEY_PREF_NAME = "BamnetCryption30.Key";
	private static final String HEX_DIGITS = "0123456789abcdef";

	/**
	 * Hex form of the AES key, shared by all instances; null until getInstance first runs loadKey.
	 */
	private static String key = null;

	/**
	 * Synchronized so that concurrent first calls load the key once; later calls reuse the static
	 * key and only create a new object.
	 */
	public static synchronized BamnetCryption30 getInstance(){
		if (key == null)
			loadKey();
		return new BamnetCryption30();
	}

	@Override
	public String encrypt(String strToEncrypt) throws Exception {
		// With the marker as key no cipher runs, so the caller gets the plaintext back.
		if (DEFAULT_KEY.equals(key))
			LogHelper.log(TAG, "key is default, not encrypting...");
		else {
			// getBytes here and new String in decrypt both use the platform default charset, so
			// text round-trips only if that charset matches; the result has two hex digits per
			// ciphertext byte.
			byte[] result = encryptBytes(BamnetCryption30.hexToBytes(key), strToEncrypt.getBytes());
			strToEncrypt = BamnetCryption30.bytesToHex(result);
		}
		return strToEncrypt;
	}


	private static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		LogHelper.log(TAG, "encrypt cipher:" + cipher.getClass().getName());
		LogHelper.log(TAG, "encrypt cipher Algorithm:" + cipher.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	@Override
	public String decrypt(String strToDecrypt) throws Exception {
		if (DEFAULT_KEY.equals(key))
			LogHelper.log(TAG, "key is default, not decrypting...");
		else {
			// Input must be hex produced by encrypt; a non-hex pair throws NumberFormatException,
			// and a different key or altered data makes doFinal throw.
			byte[] enc = BamnetCryption30.hexToBytes(strToDecrypt);
			byte[] result = decryptBytes(BamnetCryption30.hexToBytes(key), enc);
			strToDecrypt = new String(result);
		}
		return strToDecrypt;
	}

	private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		LogHelper.log(TAG, "encrypt cipher:" + cipher.getClass().getName());
		LogHelper.log(TAG, "encrypt cipher Algorithm:" + cipher.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Two digits per byte, and a trailing odd digit is ignored; for example "0aff" gives {10, -1},
	 * because Integer.valueOf("ff", 16) is 255 and byteValue wraps it to -1.
	 */
	public static byte[] hexToBytes(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	public static String bytesToHex(byte[] buf)
	{
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHexByte(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHexByte(StringBuffer sb, byte value) {
		// The mask after the shift is needed because bytes are signed: for -1 (0xff), -1 >> 4
		// stays -1, and & 0x0f turns it into 15, giving "ff".
		sb.append(HEX_DIGITS.charAt((value >> 4) & 0x0f)).append(HEX_DIGITS.charAt(value & 0x0f));
	}

	private static void loadKey() {
		SharedPreferences prefs = ContextProvider.getContext().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
		String keyAsString = prefs.getString(KEY_PREF_NAME, null);
		// A missing or empty entry gets a fresh 128-bit key, or DEFAULT_KEY if AES is unavailable,
		// and either value is committed so later loads reuse it and earlier ciphertext stays
		// decryptable.
		if (TextUtils.isEmpty(keyAsString)) {
			try {
				keyAsString = BamnetCryption30.bytesToHex(BamnetKeyGenerator.generateAlternateKey());
			} catch (NoSuchAlgorithmException e) {
				LogHelper.logError(TAG, "issue while generating encyption key", e);
				keyAsString = BamnetCryption30.DEFAULT_KEY;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_PREF_NAME, keyAsString);
			editor.commit();
		}
		LogHelper.log(TAG, "BamnetCryption30:key loaded from pref");
		if (keyAsString != null)
			BamnetCryption30.key = keyAsString;
		else
			BamnetCryption30.key = BamnetCryption30.DEFAULT_KEY;
	}

}
