package com.brivovex.mobile.android.lib.bamnet_services.crypto;

/**
 * Dummy implementation of Bamnet Cryption that doesn't do any encryption
 * 
 * 
 */
public class NoCryption implements BamnetCryption {

    /**
     * Returns input as is, so null passes through without error.
     */
    @Override
    public String encrypt(String cleartext) throws Exception {
        return cleartext;
    }

    @Override
    public String decrypt(String encryptedText) throws Exception {
        return encryptedText;
    }

}
