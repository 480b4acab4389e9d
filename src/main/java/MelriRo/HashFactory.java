package MelriRo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

class HashFactory
{
  // algorithm as MessageDigest knows it, e.g. "sha256" or "SHA-1"
  public static HashFunction getInstance(String algorithm) throws HashException
  {
    try {
      return new HashFunction(MessageDigest.getInstance(algorithm));
    } catch (NoSuchAlgorithmException e) {
      throw new HashException(e);
    }
  }

  // the digest value as base64 text
  public static String finish(HashFunction hash)
  {
    return Base64.getEncoder().encodeToString(hash.digest.digest());
  }
}
