/*
 * Checks that BamnetCrypto.encrypt turns a device id into lowercase hex of at least 32 characters,
 * and that the decryptor created for version "2.0" returns the original string.
 */
package com.brivovex.mobile.android.lib.bamnet_services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivovex.mobile.android.lib.bamnet_services.crypto.BamnetCryptionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BamnetCryptoTest {

    @Test
    public void encryptedDeviceIdDecryptsWithVersion20() throws Exception {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        String encrypted = BamnetCrypto.encrypt("ANDROID_device-1");
        // 32 hex characters are 16 bytes, so the output carries at least one 16-byte block.
        assertTrue(encrypted, encrypted.matches("[0-9a-f]{32,}"));
        assertEquals("ANDROID_device-1", BamnetCryptionFactory.create("2.0").decrypt(encrypted));
    }
}
