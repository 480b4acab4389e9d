/*
 * Feeds bytes, from arrays or whole streams, into a MessageDigest that HashFactory later finishes.
 */
package MelriRo;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

class HashFunction
{
  final MessageDigest digest;

  HashFunction(MessageDigest digest)
  {
    this.digest = digest;
  }

  public void update(byte[] b)
  {
    this.digest.update(b);
  }

  public void update(InputStream in) throws IOException
  {
    byte[] b = new byte[4096];
    int n;
    // Each chunk of up to 4096 bytes is hashed as it is read. The loop ends when read reports no
    // bytes, and the stream is not closed here.
    while ((n = in.read(b)) > 0) {
      this.digest.update(b, 0, n);
    }
  }
}
