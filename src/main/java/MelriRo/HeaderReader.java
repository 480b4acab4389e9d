package MelriRo;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header block of a MIME entity; the stream then goes on with the content.
 */
class HeaderReader extends FilterInputStream
{
  private boolean bareLf;

  public HeaderReader(InputStream in, boolean bareLf)
  {
    super(in);
    this.bareLf = bareLf;
  }

  // whether LF LF also ends the header block
  public void configure(boolean bareLf)
  {
    this.bareLf = bareLf;
  }

  // the header block with the empty line that ends it, or null when the stream ends first
  public byte[] readHeaders() throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int last = 0;
    int b;
    while ((b = read()) >= 0) {
      out.write(b);
      last = (last << 8) | b;
      if (last == 0x0D0A0D0A || (this.bareLf && (last & 0xFFFF) == 0x0A0A)) {
        return out.toByteArray();
      }
    }
    return null;
  }
}
