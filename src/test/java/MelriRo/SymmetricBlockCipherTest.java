/*
 * Checks SymmetricBlockCipher against fixed single-block test vectors for three key sizes,
 * decrypting each result back. It also round-trips a padded message under other mode settings and
 * checks that a ciphertext length of 40 is refused.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.util.HexFormat;

import org.junit.Test;

public class SymmetricBlockCipherTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    @Test
    public void twofishVectors() throws Exception {
        // Twofish paper / ecb_tbl.txt: 128, 192 and 256-bit keys (ECB, no padding)
        String[][] vectors = {
            {"BCA724A54533C6987E14AA827952F921", "6B459286F3FFD28D49F15B1581B08E42", "5D9D4EEFFA9151575524F115815A12E0"},
            {"0123456789ABCDEFFEDCBA98765432100011223344556677", "00000000000000000000000000000000", "CFD1D2E5A9BE9CDF501F13B892BD2248"},
            {"0123456789ABCDEFFEDCBA987654321000112233445566778899AABBCCDDEEFF", "00000000000000000000000000000000", "37527BE0052334B89F0CFCCAE87CFA20"}};
        for (String[] v : vectors) {
            byte[] key = HEX.parseHex(v[0]);
            // Each vector must encrypt to the expected block and decrypt back to its plaintext.
            byte[] ct = new SymmetricBlockCipher(key, HEX.parseHex(v[1]), 0, 1, 16).encrypt();
            assertEquals(v[2], HEX.formatHex(ct));
            assertEquals(v[1], HEX.formatHex(new SymmetricBlockCipher(key, ct, 0, 1, 16).decrypt()));
        }
    }

    @Test
    public void cbcWithPaddingAndBadLength() throws Exception {
        byte[] key = new byte[32];
        byte[] data = "a 19-byte sentence.".getBytes();
        byte[] ct = new SymmetricBlockCipher(key, data, 1, 2, data.length).encrypt();
        // The exact output length is asserted, so any change to padding or block layout shows up
        // here.
        assertEquals(48, ct.length);
        assertArrayEquals(data, new SymmetricBlockCipher(key, ct, 1, 2, ct.length).decrypt());
        try {
            // 40 is not a whole number of 16-byte blocks, so decrypt must refuse it with this
            // message.
            new SymmetricBlockCipher(key, ct, 1, 2, 40).decrypt();
            fail();
        } catch (Exception e) {
            assertEquals("Invalid data length.", e.getMessage());
        }
    }
}
