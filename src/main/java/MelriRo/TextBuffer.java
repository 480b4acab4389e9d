package MelriRo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Growable text kept as UTF-8 bytes, so received bytes can be appended unchanged.
 */
public class TextBuffer
{
  private ByteArrayOutputStream data = new ByteArrayOutputStream();

  public void setValue(String value)
  {
    clear();
    append(value);
  }

  public String getValue()
  {
    return this.data.toString(StandardCharsets.UTF_8);
  }

  public byte[] getBytes()
  {
    return this.data.toByteArray();
  }

  public int length()
  {
    // Counts bytes, not characters: "é" has length 2.
    return this.data.size();
  }

  public void clear()
  {
    this.data.reset();
  }

  public void append(String text)
  {
    append(StringUtil.toBytes(text));
  }

  public void append(TextBuffer buffer)
  {
    append(buffer.getBytes());
  }

  public void append(byte[] bytes)
  {
    this.data.writeBytes(bytes);
  }

  public void appendBytes(byte[] bytes)
  {
    append(bytes);
  }

  public boolean startsWith(String prefix)
  {
    // Each text check decodes the whole buffer again.
    return getValue().startsWith(prefix);
  }

  public boolean endsWith(String suffix)
  {
    return getValue().endsWith(suffix);
  }

  public boolean equals(String text)
  {
    return getValue().equals(text);
  }

  @Override
  public String toString()
  {
    return getValue();
  }

  /** Number of leading dot-separated parts getText keeps; 0 keeps all. */
  private int level;

  public void setText(String text)
  {
    setValue(text);
  }

  /** Gets the value cut to its first level dot-separated parts. */
  public String getText()
  {
    String value = getValue();
    if (this.level > 0)
    {
      // Limit -1 keeps trailing empty parts; "db.schema.table" with level 2 gives "db.schema",
      // "a.b." with level 3 stays "a.b.".
      String[] parts = value.split("\\.", -1);
      if (parts.length > this.level)
        value = String.join(".", java.util.Arrays.copyOf(parts, this.level));
    }
    return value;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  public TextBuffer copy()
  {
    TextBuffer copy = new TextBuffer();
    // The copy gets its own bytes, so later appends to either do not affect the other.
    copy.append(this);
    copy.level = this.level;
    return copy;
  }

  /** Sets the value to the first level dot-separated parts of a name. */
  public void setPrefix(String value, int level)
  {
    // The whole value is stored; only getText cuts it to level parts.
    setValue(value);
    setLevel(level);
  }

  /** Sets the value to a key=value entry. */
  public void setEntry(String key, String value)
  {
    setValue(key + "=" + value);
  }

  /** Cuts the value to at most length characters. */
  public void setLength(long length)
  {
    String value = getValue();
    // Counts characters of the decoded text, unlike length(), which counts bytes.
    if (value.length() > length)
      setValue(value.substring(0, (int)length));
  }

  public static int compareCaseSensitive(String a, String b)
  {
    // Null sorts before any string; two nulls are equal.
    return (a == null) ? ((b == null) ? 0 : -1) : ((b == null) ? 1 : a.compareTo(b));
  }

  public static int compareIgnoreCase(String a, String b)
  {
    return (a == null) ? ((b == null) ? 0 : -1) : ((b == null) ? 1 : a.compareToIgnoreCase(b));
  }
}
