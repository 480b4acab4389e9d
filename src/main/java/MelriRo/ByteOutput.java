/*
 * A byte buffer whose contents can be read back as UTF-8 text.
 */
package MelriRo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

class ByteOutput extends ByteArrayOutputStream
{
  public String getContent()
  {
    return toString(StandardCharsets.UTF_8);
  }
}
