package MelriRo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Digests printed as fingerprints are: upper-case hex bytes joined by colons.
 */
class DigestUtil {

	static String hexDigest(String algorithm, byte[] data) {
		try {
			return HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
}
