/*
 * Robolectric tests of BamnetCryptionFactory: versions "4.0" and "3.0" must encrypt to different
 * text and decrypt back through a second, separately created instance, so their keys outlive one
 * instance. Version "4.0" output must be lowercase hex, and an unknown or null version passes text
 * through unchanged.
 */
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
        // Runs before each test, so ContextProvider holds the Robolectric application before any
        // cipher is created.
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void version4RoundTripsWithItsStoredKey() throws Exception {
        String secret = "device-1234:pässword";
        String encrypted = BamnetCryptionFactory.create("4.0").encrypt(secret);
        assertNotEquals(secret, encrypted);
        // Only lowercase hex digits, no other characters.
        assertTrue(encrypted.matches("[0-9a-f]+"));
        // a second instance reads the persisted key back and decrypts the same text
        assertEquals(secret, BamnetCryptionFactory.create("4.0").decrypt(encrypted));
    }

    @Test
    public void version3EncryptsWithAGeneratedKey() throws Exception {
        String encrypted = BamnetCryptionFactory.create("3.0").encrypt("secret");
        assertNotEquals("secret", encrypted);
        // Decrypted by a fresh instance, so the generated key has to be found again rather than
        // held by the encrypting one.
        assertEquals("secret", BamnetCryptionFactory.create("3.0").decrypt(encrypted));
    }

    @Test
    public void unknownVersionLeavesTextAsItIs() throws Exception {
        // Both "9.9" and a null version act as a pass-through in each direction.
        assertEquals("plain", BamnetCryptionFactory.create("9.9").encrypt("plain"));
        assertEquals("plain", BamnetCryptionFactory.create(null).decrypt("plain"));
    }
}
