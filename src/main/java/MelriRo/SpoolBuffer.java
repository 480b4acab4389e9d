/*
 * Keeps bytes in a growable array that writes append to and reads consume from one shared read
 * position, so the streams from getInputStream and getOutputStream work on the same content as the
 * direct methods. rewind() sets the read position back to zero and arms a flag, so reading starts
 * over and the next write first discards everything. truncate() empties the buffer at once without
 * arming the flag. The constructor appends its texts as UTF-8 and then re-arms the flag, so those
 * texts can be read but the first later write replaces them.
 */
package MelriRo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * In-memory spool of bytes. Reads go on from a shared read position; the first write after
 * rewind() (or after construction) starts the content over.
 */
class SpoolBuffer
{
  private byte[] data = new byte[0];
  private int count = 0;
  private int readPos = 0;
  private boolean rewound = true;

  public SpoolBuffer(String... text)
  {
    for (String t : text) {
      write(t);
    }
    this.rewound = true;
  }

  public void write(String text)
  {
    write(StringUtil.toBytes(text));
  }

  public void write(byte[] b)
  {
    write(b, 0, b.length);
  }

  private void write(byte[] b, int offset, int len)
  {
    if (this.rewound) {
      this.count = 0;
      this.rewound = false;
    }
    if (this.count + len > this.data.length) {
      // Grows to double the old size or to the exact need, whichever is larger: with 5 bytes held
      // in a 5-byte array, writing 3 more allocates 10.
      this.data = Arrays.copyOf(this.data, Math.max(2 * this.data.length, this.count + len));
    }
    System.arraycopy(b, offset, this.data, this.count, len);
    this.count += len;
  }

  public OutputStream getOutputStream()
  {
    return new OutputStream() {
      @Override
      public void write(int b)
      {
        write(new byte[] { (byte) b }, 0, 1);
      }

      @Override
      public void write(byte[] b, int offset, int len)
      {
        SpoolBuffer.this.write(b, offset, len);
      }
    };
  }

  public InputStream getInputStream()
  {
    return new InputStream() {
      @Override
      public int read()
      {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
      }

      @Override
      public int read(byte[] b, int offset, int len)
      {
        if (readPos >= count) {
          return -1;
        }
        int n = Math.min(len, count - readPos);
        System.arraycopy(data, readPos, b, offset, n);
        readPos += n;
        return n;
      }
    };
  }

  public void rewind()
  {
    this.readPos = 0;
    this.rewound = true;
  }

  public void truncate()
  {
    this.count = 0;
    this.readPos = 0;
    this.rewound = false;
  }

  public void dispose()
  {
    truncate();
    this.data = new byte[0];
  }

  public boolean isEmpty()
  {
    return this.count == 0;
  }

  public void writeTo(ByteOutput output)
  {
    output.write(this.data, 0, this.count);
  }
}
