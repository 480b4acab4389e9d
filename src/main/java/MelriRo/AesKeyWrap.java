package MelriRo;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Key Wrap implementation following RFC 3394.
 */
public class AesKeyWrap {

    // Constants
    private static final byte[] defaultIv = new byte[]{(byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6};

    private static void putLongBigEndian(long in, byte[] out, int offset) {
        for (int i = 7; i >= 0; --i) {
            out[offset + i] = (byte) (0xFF & in);
            in >>>= 8;
        }
    }

    // Cipher object for the BCFIPS AES key wrap.
    private Cipher cipher;

    /**
     * Wrap AES key.
     */
    public byte[] wrap(byte[] wrappingKey, byte[] input, int off, int len) throws Exception {
        return wrapKey(wrappingKey, null, input, off, len);
    }

    /**
     * Wrap AES key with specific IV.
     */
    public byte[] wrapKey(byte[] wrappingKey, byte[] iv, byte[] input, int off, int len) throws Exception {
        if (CryptoConfig.fipsMode)
        return cipherKeyWrap(wrappingKey, iv, input, off, len, true);
        
        // Use default IV according to rfc3394 if not specified.
        if (iv == null || iv.length == 0) {
            iv = defaultIv;
        }

        // Input must be multiple of half blocks (8 bytes).
        if (len < 16 || len % 8 != 0 || iv.length != 8) {
            throw new KeyWrapException("Invalid length.");
        }

        // Initialize the key for wrapping.
        AesEngineBuilder aes = new AesEngineBuilder();
        aes.setMode(1);
        aes.setPadding(2);
        aes.setKey(wrappingKey);
        BlockTransform transform = aes.buildEncryptor();

        byte[] output = new byte[len + 8];
        byte[] block = new byte[16];

        // Each 8 bytes of data is considered as one block of data.
        int blockCount = len / 8;

        // Init register A with initial value iv.
        System.arraycopy(iv, 0, output, 0, 8);

        // Init register R = input.
        System.arraycopy(input, off, output, 8, len);

        for (int j = 0; j <= 5; j++) {
            for (int i = 1; i <= blockCount; i++) {
                // MSB(A)
                System.arraycopy(output, 0, block, 0, 8);
                // B = MSB(A) || R[i]
                System.arraycopy(output, i * 8, block, 8, 8);
                // B = AES(K, B)
                transform.transform(block, 0, block.length, block, 0);
                // A = MSB(B) ^ t where t = (n*j)+i
                long t = i + blockCount * j;
                putLongBigEndian(t, output, 0);
                for (int k = 0; k < 8; k++) {
                    output[k] = (byte) (output[k] ^ block[k]);
                }
                // R[i] = LSB(B) at A[i]
                System.arraycopy(block, 8, output, i * 8, 8);
            }
        }
        return output;
    }

    /**
     * Unwrap AES Key.
     */
    public byte[] unwrap(byte[] wrappingKey, byte[] input, int off, int len) throws Exception {
        return unwrapKey(wrappingKey, null, input, off, len);
    }

    /**
     * Unwrap AES key with specific IV.
     */
    public byte[] unwrapKey(byte[] wrappingKey, byte[] iv, byte[] input, int off, int len) throws Exception {
        if (CryptoConfig.fipsMode)
        return cipherKeyWrap(wrappingKey, iv, input, off, len, false);
        // Use default IV according to rfc3394 if not specified.
        if (iv == null || iv.length == 0) {
            iv = defaultIv;
        }

        // Input must be multiple of half blocks (8 bytes).
        if (len < 16 || len % 8 != 0 || iv.length != 8) {
            throw new KeyWrapException("Invalid length.");
        }

        // Initialize the key for unwrapping.
        AesEngineBuilder aes = new AesEngineBuilder();
        aes.setMode(1);
        aes.setPadding(2);
        aes.setKey(wrappingKey);
        BlockTransform transform = aes.buildDecryptor();

        byte[] output = new byte[len - 8];
        byte[] register_A = new byte[8];
        byte[] block = new byte[16];

        // Each 8 bytes of data is considered as one block of data.
        int blockCount = len / 8 - 1;

        // C[0]
        System.arraycopy(input, off, register_A, 0, 8);
        // C[i]
        System.arraycopy(input, off + 8, output, 0, output.length);

        for (int j = 5; j >= 0; j--) {
            for (int i = blockCount; i > 0; i--) {
                // A ^ t where t = (n*j)+i
                long t = i + blockCount * j;
                putLongBigEndian(t, block, 0);
                for (int k = 0; k < 8; k++) {
                    block[k] = (byte) (block[k] ^ register_A[k]);
                }
                // A ^ t || C[i]
                System.arraycopy(output, (i - 1) * 8, block, 8, 8);
                // Transform
                transform.transform(block, 0, block.length, block, 0);
                // R[i] = LSB(B) at A[i]
                System.arraycopy(block, 0, register_A, 0, 8);
                System.arraycopy(block, 8, output, (i - 1) * 8, 8);
            }
        }

        // The final register A must match the IV.
        for (int i = 0; i < 8; i++) {
            if (iv[i] != register_A[i]) {
                throw new KeyWrapException("Integrity check failed.");
            }
        }

        return output;
    }

    /**
     * RFC 3394 AES Key Wrap using the AESKW cipher of the BCFIPS provider.
     *
     * @param wrappingKey aes key.
     * @param iv iv byte array. Must be null, empty or the default IV.
     * @param wrap_unwrap_key byte array used to wrap or unwrap.
     * @param off the offset of the data to be wrapped or unwrapped.
     * @param len the length of the data to be wrapped or unwrapped.
     * @param wrapMode true represents wrap and false means unwrap.
     * @return the wrapped or unwrapped key bytes
     * @throws KeyWrapException if wrapping or unwrapping fails
     */
    private byte[] cipherKeyWrap(byte[] wrappingKey, byte[] iv, byte[] wrap_unwrap_key, int off, int len, boolean wrapMode) throws KeyWrapException {
        // Only the default rfc3394 IV can be used here.
        if (iv != null && iv.length != 0 && !Arrays.equals(defaultIv, iv)) {
            throw new KeyWrapIvException("IV cannot be used for AES key wrap.");
        }

        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AESKW", "BCFIPS");
            }
            //Init cipher with key.
            SecretKeySpec key = new SecretKeySpec(wrappingKey, "aes");
            if (wrapMode) {
                SecretKeySpec wrappedKey = new SecretKeySpec(wrap_unwrap_key, off, len, "aes");
                cipher.init(Cipher.WRAP_MODE, key);
                return cipher.wrap(wrappedKey);
            }

            // Validate offset and length for input wrap key.
            byte[] wrappedKey = wrap_unwrap_key;
            if (off != 0 || wrap_unwrap_key.length != len) {
                wrappedKey = new byte[len];
                System.arraycopy(wrap_unwrap_key, off, wrappedKey, 0, len);
            }

            cipher.init(Cipher.UNWRAP_MODE, key);
            return cipher.unwrap(wrappedKey, "aes", Cipher.SECRET_KEY).getEncoded();

        } catch (Exception e) {
            throw new KeyWrapException(e.getMessage());
        }
    }
}
