/*
 * Checks AesKeyWrap against fixed expected outputs for one 16-byte key under three KEK sizes and
 * unwraps each result back. It also round-trips a single block through AesEngineBuilder's
 * encryptor and decryptor, and checks the exception messages for a tampered wrap and a bad input
 * length. Every call uses a fresh AesKeyWrap, so nothing passes from wrap to unwrap except the
 * bytes.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.util.HexFormat;

import org.junit.Test;

public class AesKeyWrapTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Holds 32 key bytes as hex; the tests take prefixes of it to get 16, 24 or 32-byte KEKs.
     */
    private static final String KEK = "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F";
    private static final byte[] DATA = HEX.parseHex("00112233445566778899AABBCCDDEEFF");

    @Test
    public void rfc3394Vectors() throws Exception {
        // RFC 3394 4.1-4.3: 128 bits of key data under a 128, 192 and 256-bit KEK
        String[] expected = {"1FA68B0A8112B447AEF34BD8FB5A7B829D3E862371D2CFE5",
            "96778B25AE6CA435F92B5B97C050AED2468AB8A17AD84E5D", "64E8C3F9CE0F5BA263E9777905818A2A93C8191E7D6E8AE7"};
        for (int i = 0; i < 3; i++) {
            // The prefix is 32, 48 and 64 hex characters for i = 0, 1, 2, so the KEK is 16, 24 and
            // 32 bytes. Each expected output is 48 hex characters, that is 24 bytes: the 16 data
            // bytes plus one 8-byte block.
            byte[] kek = HEX.parseHex(KEK.substring(0, 32 + 16 * i));
            byte[] wrapped = new AesKeyWrap().wrap(kek, DATA, 0, DATA.length);
            assertEquals(expected[i], HEX.formatHex(wrapped));
            assertArrayEquals(DATA, new AesKeyWrap().unwrap(kek, wrapped, 0, wrapped.length));
        }
    }

    @Test
    public void defaultCbcBlockRoundTrip() throws Exception {
        AesEngineBuilder aes = new AesEngineBuilder();
        aes.setPadding(2);
        aes.setKey(HEX.parseHex(KEK.substring(0, 32)));
        byte[] block = DATA.clone();
        // Both steps work in place on the same array and offsets, so the round trip passes only if
        // the decryptor exactly undoes the encryptor under the same key and padding setting.
        aes.buildEncryptor().transform(block, 0, 16, block, 0);
        aes.buildDecryptor().transform(block, 0, 16, block, 0);
        assertArrayEquals(DATA, block);
    }

    @Test
    public void integrityAndLengthErrors() throws Exception {
        byte[] kek = HEX.parseHex(KEK.substring(0, 32));
        byte[] wrapped = new AesKeyWrap().wrap(kek, DATA, 0, DATA.length);
        // Flipping the low bit of byte 20, inside the last 8-byte block of the 24-byte output,
        // must make unwrap report an integrity failure rather than return altered data.
        wrapped[20] ^= 1;
        try {
            new AesKeyWrap().unwrap(kek, wrapped, 0, wrapped.length);
            fail();
        } catch (KeyWrapException e) {
            assertEquals("Integrity check failed.", e.getMessage());
        }
        try {
            // Here 12 bytes, which is not a whole number of the 8-byte blocks the wrap works on,
            // must be rejected before any wrapping.
            new AesKeyWrap().wrap(kek, DATA, 0, 12);
            fail();
        } catch (KeyWrapException e) {
            assertEquals("Invalid length.", e.getMessage());
        }
    }
}
