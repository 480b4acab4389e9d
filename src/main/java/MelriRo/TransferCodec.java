/*
 * Moves every byte from input to output under the shared lock, base64 coding them in mode 1 and
 * copying them unchanged otherwise; input, output and mode must be set before encode or decode,
 * and neither stream is closed.
 */
package MelriRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Content-Transfer-Encoding coder: mode 1 is base64 (76-character lines), other modes copy the bytes.
 */
class TransferCodec
{
  private final String lineBreak;
  private final Object lock;
  private InputStream input;
  private OutputStream output;
  private int mode = 0;

  // lineBreak null means CRLF; lock guards the streams while coding
  public TransferCodec(String lineBreak, Object lock)
  {
    this.lineBreak = lineBreak == null ? "\r\n" : lineBreak;
    this.lock = lock;
  }

  public void setInput(InputStream input)
  {
    this.input = input;
  }

  public void setOutput(OutputStream output)
  {
    this.output = output;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void encode() throws IOException
  {
    synchronized (this.lock) {
      if (this.mode != 1) {
        this.input.transferTo(this.output);
        return;
      }
      // Reads the whole input into memory, then writes lines of 76 characters joined by lineBreak.
      this.output.write(Base64.getMimeEncoder(76, StringUtil.toBytes(this.lineBreak)).encode(this.input.readAllBytes()));
    }
  }

  public void decode() throws IOException
  {
    synchronized (this.lock) {
      // The MIME decoder skips line breaks and other characters outside the base64 alphabet.
      InputStream in = this.mode == 1 ? Base64.getMimeDecoder().wrap(this.input) : this.input;
      in.transferTo(this.output);
    }
  }
}
