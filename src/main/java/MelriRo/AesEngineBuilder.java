/*
 * Collects a mode index, a padding index and a key; each build call then creates a new JDK Cipher
 * for one direction and wraps it in a BlockTransform.
 */
package MelriRo;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds AES block transforms over the JDK's AES cipher.
 */
public class AesEngineBuilder {

    // Cipher modes and paddings by number.
    private static final String[] modes = new String[]{"CBC", "ECB"};
    private static final String[] paddings = new String[]{"PKCS5Padding", "ISO10126Padding", "NoPadding"};

    private int mode;
    private int padding;
    private byte[] key;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public BlockTransform buildEncryptor() throws Exception {
        return build(Cipher.ENCRYPT_MODE);
    }

    public BlockTransform buildDecryptor() throws Exception {
        return build(Cipher.DECRYPT_MODE);
    }

    private BlockTransform build(int direction) throws Exception {
        // The indexes pick names from the tables above, for example mode 1 with padding 2 gives
        // "AES/ECB/NoPadding"; an index outside them throws.
        Cipher cipher = Cipher.getInstance("AES/" + modes[mode] + "/" + paddings[padding]);
        // Only CBC (mode 0) takes an IV, here 16 bytes, the AES block size; ECB gets null.
        cipher.init(direction, new SecretKeySpec(key, "AES"), mode == 0 ? new IvParameterSpec(new byte[16]) : null);
        return new BlockTransform(cipher);
    }
}
