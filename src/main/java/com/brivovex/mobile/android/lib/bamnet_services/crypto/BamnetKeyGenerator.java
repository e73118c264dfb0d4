package com.brivovex.mobile.android.lib.bamnet_services.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Bamnet Key Generator for encryption.
 * 
 *
 */
public class BamnetKeyGenerator {

    /**
     * Generates a random AES encryption key.
     * 
     * @return 128 bit secret key byte[]
     * @throws NoSuchAlgorithmException if the algorithm is not available
     */
    public static byte[] generateKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 128 bits gives a 16-byte key, which is 32 hex characters once stored.
        keyGenerator.init(128, secureRandom);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }
    
    /**
     * Same as generateKey: a random 128 bit AES key, used by BamnetCryption30.
     */
    public static byte[] generateAlternateKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        // KeyGenerator.getInstance throws NoSuchAlgorithmException only when no provider supports
        // AES; BamnetCryption30 then falls back to its default key.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128, secureRandom);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }
 
}
