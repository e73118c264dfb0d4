package com.brivovex.mobile.android.lib.bamnet_services.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptionTest {

    @Before
    public void setUp() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachVersionRoundTripsWithItsStoredKey() throws Exception {
        String secret = "device-1234:pässword";
        for (String version : new String[] {"3.0", "4.0"}) {
            String encrypted = BamnetCryptionFactory.create(version).encrypt(secret);
            assertNotEquals(version, secret, encrypted);
            assertTrue(version + " gives hex", encrypted.matches("[0-9a-f]+"));
            // a second instance reads the persisted key back and decrypts the same text
            assertEquals(version, secret, BamnetCryptionFactory.create(version).decrypt(encrypted));
        }
    }

    @Test
    public void unknownVersionLeavesTextAsItIs() throws Exception {
        assertEquals("plain", BamnetCryptionFactory.create("9.9").encrypt("plain"));
        assertEquals("plain", BamnetCryptionFactory.create(null).decrypt("plain"));
    }
}
