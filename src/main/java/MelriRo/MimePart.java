package MelriRo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of a MIME message: its headers and its content, kept in memory until a file is asked for,
 * or written to a file at once.
 */
public class MimePart
{
  protected static final byte[] EMPTY_CONTENT = EmptyBytes.EMPTY;

  protected String fileName = "";
  protected boolean resolved = false;
  private final boolean inMemory;
  private final PartContext context;
  private final List<HeaderField> headers = new ArrayList<HeaderField>();
  private byte[] data = EMPTY_CONTENT;
  private String contentPath = null;
  private String contentType = "";
  private String contentId = "";
  private String disposition = "";
  private String name = "";
  private int encoding = 0;

  public MimePart()
  {
    this(true, null);
  }

  public MimePart(boolean inMemory, PartContext context)
  {
    this.inMemory = inMemory;
    this.context = context;
  }

  // the Content-* headers also set the part's fields
  public void addHeader(String name, String value)
  {
    this.headers.add(new HeaderField(name, value));
    if (name.equalsIgnoreCase("Content-Type")) {
      setContentType(value);
      applyContentType(value);
    } else if (name.equalsIgnoreCase("Content-ID")) {
      setCid(value);
    } else if (name.equalsIgnoreCase("Content-Disposition")) {
      setDisposition(value);
      this.fileName = parameter(value, "filename");
    } else if (name.equalsIgnoreCase("Content-Transfer-Encoding")) {
      setEncoding(value.equalsIgnoreCase("base64") ? 2 : 0);
    }
  }

  public List<HeaderField> getHeaders()
  {
    return this.headers;
  }

  // the headers other than Content-*, as header lines
  public String getContentHeaders()
  {
    StringBuilder sb = new StringBuilder();
    for (HeaderField header : this.headers) {
      if (!StringUtil.startsWithIgnoreCase(header.getName(), "Content-")) {
        sb.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
      }
    }
    return sb.toString();
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public String getContentType()
  {
    return this.contentType;
  }

  // takes the part name from the name parameter of the content type
  protected void applyContentType(String contentType)
  {
    this.name = parameter(contentType, "name");
  }

  public void setCid(String contentId)
  {
    this.contentId = contentId;
  }

  public String getContentId()
  {
    return this.contentId;
  }

  public void setDisposition(String disposition)
  {
    this.disposition = disposition;
  }

  public String getDisposition()
  {
    return this.disposition;
  }

  // 2 is base64, 0 binary
  public void setEncoding(int encoding)
  {
    this.encoding = encoding;
  }

  public int getEncoding()
  {
    return this.encoding;
  }

  public String getName()
  {
    return this.name;
  }

  // the file name is final once it was read
  public String getFileName()
  {
    this.resolved = true;
    return this.fileName;
  }

  public void setData(byte[] data)
  {
    this.data = data;
    this.contentPath = null;
    this.resolved = false;
    if (!this.inMemory) {
      getContentPath();
    }
  }

  // the file holding the content, written into the context's directory (or the temp directory) when first asked
  protected String getContentPath()
  {
    if (this.contentPath == null) {
      try {
        File file = File.createTempFile("part", ".bin", this.context == null ? null : this.context.directory);
        file.deleteOnExit();
        Files.write(file.toPath(), this.data);
        this.contentPath = file.getPath();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return this.contentPath;
  }

  private static String parameter(String header, String key)
  {
    for (String part : header.split(";")) {
      int eq = part.indexOf('=');
      if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
        return part.substring(eq + 1).trim().replace("\"", "");
      }
    }
    return "";
  }
}
