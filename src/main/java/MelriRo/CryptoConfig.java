package MelriRo;

/**
 * Global crypto settings.
 */
public class CryptoConfig {

    // When set, key wrapping goes through the BCFIPS provider's AESKW cipher.
    public static boolean fipsMode = false;
}
