/*
 * Builds a file attachment part from in-memory bytes, marked as an attachment with encoding 2. It
 * can copy its content file into a chosen directory when the file name is asked for.
 */
package MelriRo;

import java.io.File;

public class FileAttachment extends MimePart
{
  private String descriptionValue = "";
  private String nameValue = "";
  private String directoryValue = "";

  public FileAttachment(boolean inMemory, PartContext context) {
    super(inMemory, context);
  }

  public FileAttachment() {
    this(EMPTY_CONTENT, "", "", "", "");
  }

  public FileAttachment(byte[] content, String contentType, String name, String description, String contentId)
  {
    setContent(content);
    setContentType(contentType);
    setContentId(contentId);
    setDescription(description);
    setName(name);

    // When a MimeAttachment reads this part, encoding 2 makes it send the body as base64.
    setEncoding(2);
    setDisposition("attachment");

    setContentType(contentType);
  }

  public void setContent(byte[] content) {
    setData(content);
  }

  public void setDescription(String description) {
    this.descriptionValue = description;
  }

  @Override
  public void setContentType(String contentType)
  {
    super.setContentType(contentType);
    applyContentType(contentType);
  }

  /**
   * Returns the inherited name without the fallback or copy that getFileName performs.
   */
  public String getOriginalFileName()
  {
    return super.getFileName();
  }

  @Override
  public String getFileName()
  {
    // While the inherited resolved flag is unset, an empty file name falls back to the content
    // path. With a directory set, the content is copied there under the same base name, and that
    // file's absolute path becomes the file name. For example, /tmp/a.bin with directory /out
    // becomes /out/a.bin.
    if (!this.resolved)
    {
      String path = getContentPath();

      if (this.fileName.length() == 0) {
        this.fileName = path;
      }
      // copy the content into the target directory under the same file name
      if (this.directoryValue.length() > 0) {
        File fIn = new File(path);
        File fOut = new File(PathUtil.join(this.directoryValue, new File(this.fileName).getName()));
        FileCopier.copy(fIn, fOut);
        this.fileName = fOut.getAbsolutePath();
      }
    }
    return super.getFileName();
  }

  public void setName(String name) {
    this.nameValue = name;
  }

  public void setContentId(String contentId) {
    setCid(contentId);
  }

  public void setDirectory(String directory) {
    this.directoryValue = directory;
  }
}
