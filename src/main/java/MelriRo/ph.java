package MelriRo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests printed as fingerprints are: upper-case hex bytes joined by colons.
 */
class ph {

	static String a(String algorithm, byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				if (sb.length() > 0) sb.append(':');
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
}
