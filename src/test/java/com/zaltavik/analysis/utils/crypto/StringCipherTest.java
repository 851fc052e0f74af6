/*
 * Checks that StringCipher round-trips plain and non-ASCII text, that it decrypts
 * DbRecordFactory's serialized maps and lists to a bracketed form, and that one changed character
 * makes decrypt return an empty string.
 */
package com.zaltavik.analysis.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.core.event.DbRecordFactory;

@RunWith(RobolectricTestRunner.class)
public class StringCipherTest {

    @Test
    public void encryptedTextDecryptsBack() {
        for (String text : new String[]{"level=3,gold=120", "héros ✓ 勇者"}) {
            String secret = StringCipher.encrypt(text);
            assertNotEquals(text, secret);
            assertEquals(text, StringCipher.decrypt(secret));
        }
        String map = DbRecordFactory.serializeMap(java.util.Map.of("k", "a b"));
        // The space inside the value comes back as '_'.
        assertEquals("[k:a_b]", StringCipher.decrypt(map));
        assertEquals("[^]", StringCipher.decrypt(DbRecordFactory.serializeList(java.util.List.of(java.util.Map.of()))));
    }

    @Test
    public void tamperedTextDecryptsToEmpty() {
        String secret = StringCipher.encrypt("level=3,gold=120");
        int at = secret.length() - 6;
        // Swapping A and B guarantees that the character really changes, whatever it was.
        char swapped = secret.charAt(at) == 'A' ? 'B' : 'A';
        String tampered = secret.substring(0, at) + swapped + secret.substring(at + 1);
        // A tampered cipher text yields "" rather than an exception or garbled text.
        assertEquals("", StringCipher.decrypt(tampered));
    }
}
