package MelriRo;

import javax.crypto.Cipher;

/**
 * One direction of a block cipher, as built by AesEngineBuilder.
 */
public class BlockTransform {

    private final Cipher cipher;

    BlockTransform(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Transforms len bytes of input at off into output at outOff (the arrays may be the same).
     */
    public int transform(byte[] input, int off, int len, byte[] output, int outOff) throws Exception {
        return cipher.doFinal(input, off, len, output, outOff);
    }
}
